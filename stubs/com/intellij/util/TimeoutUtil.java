// Stand-in for the host platform's com.intellij.util.TimeoutUtil.
package com.intellij.util;

public class TimeoutUtil {
  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException ignored) {
      Thread.currentThread().interrupt();
    }
  }

  public static long getDurationMillis(long startNanoTime) {
    return (System.nanoTime() - startNanoTime) / 1_000_000;
  }
}
