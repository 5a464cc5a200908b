// Stand-in for the host platform's com.intellij.profiler.statistics.ProfilerUsageTriggerCollector.
package com.intellij.profiler.statistics;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts the profiler's uses; the stand-in host sends the count nowhere. */
public final class ProfilerUsageTriggerCollector {
  public static final Companion Companion = new Companion();

  private ProfilerUsageTriggerCollector() {
  }

  public static final class Companion {
    private final AtomicInteger myCount = new AtomicInteger();

    private Companion() {
    }

    public void trigger() {
      myCount.incrementAndGet();
    }

    public int getCount() {
      return myCount.get();
    }
  }
}
