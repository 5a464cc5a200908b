// Stand-in for the host platform's com.intellij.codeInsight.daemon.DaemonCodeAnalyzerSettings.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.application.ApplicationManager;

/** The settings of the background highlighting. */
public class DaemonCodeAnalyzerSettings {
  public boolean SHOW_METHOD_SEPARATORS = false;
  public int AUTOREPARSE_DELAY = 300;
  public boolean SHOW_ADD_IMPORT_HINTS = true;

  public static DaemonCodeAnalyzerSettings getInstance() {
    return ApplicationManager.getApplication().getService(DaemonCodeAnalyzerSettings.class);
  }
}
