// Stand-in for the host platform's com.intellij.concurrency.JobScheduler.
package com.intellij.concurrency;

import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.concurrent.ScheduledExecutorService;

public class JobScheduler {
  public static ScheduledExecutorService getScheduler() {
    return AppExecutorUtil.getAppScheduledExecutorService();
  }
}
