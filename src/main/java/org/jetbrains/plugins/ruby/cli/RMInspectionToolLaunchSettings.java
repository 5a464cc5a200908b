/*
 * Service-held settings, obtained through getInstance, that store a gem file path, a Ruby
 * interpreter path and a verbosity level through plain setters and getters. isActivated combines
 * the interpreter path with the application's headless state.
 */
package org.jetbrains.plugins.ruby.cli;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;

import org.jetbrains.annotations.NotNull;

public class RMInspectionToolLaunchSettings {
  private String gemFilePath;
  private String rubyInterpreterPath;
  private int myVerboseLevel;

  public void setVerboseLevel(int verboseLevel) {
    myVerboseLevel = verboseLevel;
  }

  public int getVerboseLevel() {
    return myVerboseLevel;
  }

  public static RMInspectionToolLaunchSettings getInstance() {
    return ServiceManager.getService(RMInspectionToolLaunchSettings.class);
  }

  @NotNull
  public String getGemFilePath() {
    // The field has no initial value, so setGemFilePath must be called before reading it.
    return gemFilePath;
  }

  public void setGemFilePath(@NotNull String gemFilePath) {
    this.gemFilePath = gemFilePath;
  }

  @NotNull
  public String getRubyInterpreterPath() {
    return rubyInterpreterPath;
  }

  public void setRubyInterpreterPath(@NotNull String rubyInterpreterPath) {
    this.rubyInterpreterPath = rubyInterpreterPath;
  }

  /**
   * True only in a headless application that also has an interpreter path set. An interactive
   * session never activates these settings, even when the paths are filled.
   */
  public boolean isActivated() {
    Application app = ApplicationManager.getApplication();
    return app.isHeadlessEnvironment() && rubyInterpreterPath != null;
  }
}
