// Stand-in for the host platform's com.intellij.util.LocalTimeCounter.
package com.intellij.util;

import java.util.concurrent.atomic.AtomicLong;

/** A counter that goes up on every call: a stamp for changes made in this run. */
public class LocalTimeCounter {
  private static final AtomicLong ourCounter = new AtomicLong();

  public static long currentTime() {
    return ourCounter.incrementAndGet();
  }
}
