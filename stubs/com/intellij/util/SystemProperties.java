// Stand-in for the host platform's com.intellij.util.SystemProperties.
package com.intellij.util;

public class SystemProperties {
  public static String getUserHome() {
    return System.getProperty("user.home");
  }

  public static String getUserName() {
    return System.getProperty("user.name");
  }

  public static String getLineSeparator() {
    return System.lineSeparator();
  }
}
