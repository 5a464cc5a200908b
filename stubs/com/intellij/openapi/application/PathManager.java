// Stand-in for the host platform's com.intellij.openapi.application.PathManager.
package com.intellij.openapi.application;

import java.io.File;

/** The host's folders: under the user's home, in ".standin-host". */
public class PathManager {
  /**
   * The platform derives these folders from its install and properties, not from this base.
   */
  private static String base() {
    return System.getProperty("standin.home", System.getProperty("user.home") + File.separator + ".standin-host");
  }

  public static String getSystemPath() {
    return base() + File.separator + "system";
  }

  public static String getConfigPath() {
    return base() + File.separator + "config";
  }

  public static String getHomePath() {
    return base();
  }

  public static String getBinPath() {
    return base() + File.separator + "bin";
  }

  public static String getJarPathForClass(Class<?> type) {
    try {
      return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
    catch (Exception e) {
      return null;
    }
  }
}
