// Stand-in for the host platform's com.intellij.featureStatistics.FeatureUsageTracker.
package com.intellij.featureStatistics;

import com.intellij.openapi.application.ApplicationManager;

/** Usage statistics of features; the stand-in host collects none. */
public class FeatureUsageTracker {
  public static FeatureUsageTracker getInstance() {
    return ApplicationManager.getApplication().getService(FeatureUsageTracker.class);
  }

  public void triggerFeatureUsed(String featureId) {
  }

  public boolean isToBeShown(String featureId, Object project) {
    return false;
  }
}
