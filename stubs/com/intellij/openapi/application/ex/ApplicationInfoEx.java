// Stand-in for the host platform's com.intellij.openapi.application.ex.ApplicationInfoEx.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.util.BuildNumber;

public class ApplicationInfoEx {
  private static final ApplicationInfoEx ourInstance = new ApplicationInfoEx();

  public static ApplicationInfoEx getInstanceEx() {
    return ourInstance;
  }

  /**
   * Fixed values; the platform reads them from its product data.
   */
  public BuildNumber getBuild() {
    return BuildNumber.fromString("SA-1.0");
  }

  public String getFullApplicationName() {
    return "Stand-in Host 1.0";
  }

  public String getFullVersion() {
    return "1.0";
  }

  public String getVersionName() {
    return "Stand-in Host";
  }
}
