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
}
