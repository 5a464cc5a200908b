// Stand-in for the host platform's com.intellij.openapi.application.ApplicationNamesInfo.
package com.intellij.openapi.application;

public class ApplicationNamesInfo {
  private static final ApplicationNamesInfo ourInstance = new ApplicationNamesInfo();

  public static ApplicationNamesInfo getInstance() {
    return ourInstance;
  }

  /**
   * Fixed here, unlike the platform's product name.
   */
  public String getProductName() {
    return "Stand-in";
  }

  public String getFullProductName() {
    return "Stand-in Host";
  }
}
