// Stand-in for the host platform's usage statistics: com.intellij.internal.statistic.utils.PluginInfo.
package com.intellij.internal.statistic.utils;

/** Where a class comes from, for deciding whether its name may be reported. */
public class PluginInfo {
  private final boolean mySafeToReport;

  public PluginInfo(boolean safeToReport) {
    mySafeToReport = safeToReport;
  }

  public boolean isSafeToReport() {
    return mySafeToReport;
  }
}
