// Stand-in for the host platform's com.intellij.openapi.application.ApplicationManager.
package com.intellij.openapi.application;

public class ApplicationManager {
  private static Application ourApplication;

  public static Application getApplication() {
    return ourApplication;
  }

  /** Called by the stand-in host when it starts. */
  public static void setApplication(Application application) {
    ourApplication = application;
  }
}
