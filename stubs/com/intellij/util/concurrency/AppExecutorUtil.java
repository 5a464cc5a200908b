// Stand-in for the host platform's com.intellij.util.AppExecutorUtil.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The host's shared thread pools, of daemon threads. */
public class AppExecutorUtil {
  private static final ExecutorService ourExecutor = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });
  private static final ScheduledExecutorService ourScheduler = Executors.newScheduledThreadPool(1, r -> {
    Thread thread = new Thread(r, "Scheduled executor");
    thread.setDaemon(true);
    return thread;
  });

  public static ExecutorService getAppExecutorService() {
    return ourExecutor;
  }

  public static ScheduledExecutorService getAppScheduledExecutorService() {
    return ourScheduler;
  }
}
