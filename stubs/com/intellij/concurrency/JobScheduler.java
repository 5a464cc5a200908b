// Stand-in for the host platform's com.intellij.concurrency.JobScheduler.
package com.intellij.concurrency;

public class JobScheduler {
}
