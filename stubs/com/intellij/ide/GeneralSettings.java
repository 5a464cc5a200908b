// Stand-in for the host platform's com.intellij.ide.GeneralSettings.
package com.intellij.ide;

/** General settings of the host. */
public class GeneralSettings {
  private static final GeneralSettings ourInstance = new GeneralSettings();

  private boolean myShowTipsOnStartup = true;

  public static GeneralSettings getInstance() {
    return ourInstance;
  }

  public void setShowTipsOnStartup(boolean show) {
    myShowTipsOnStartup = show;
  }
}
