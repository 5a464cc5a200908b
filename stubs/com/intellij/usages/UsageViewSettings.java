// Stand-in for the host platform's com.intellij.usages.UsageViewSettings.
package com.intellij.usages;

import com.intellij.openapi.application.ApplicationManager;

/** How the usage view groups and filters usages. */
public class UsageViewSettings {
  private boolean myGroupByUsageType = true;
  private boolean myGroupByFileStructure = true;

  public static UsageViewSettings getInstance() {
    return ApplicationManager.getApplication().getService(UsageViewSettings.class);
  }

  public void setGroupByUsageType(boolean value) {
    myGroupByUsageType = value;
  }

  public void setGroupByFileStructure(boolean value) {
    myGroupByFileStructure = value;
  }
}
