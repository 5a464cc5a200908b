// Stand-in for the host platform's com.intellij.openapi.application.Experiments.
package com.intellij.openapi.application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Experimental features: off unless set, or unless a system property of the feature's id says "true". */
public class Experiments {
  private static final Experiments ourInstance = new Experiments();
  private final Map<String, Boolean> myFeatures = new ConcurrentHashMap<>();

  public static Experiments getInstance() {
    return ourInstance;
  }

  public boolean isFeatureEnabled(String featureId) {
    Boolean value = myFeatures.get(featureId);
    return value != null ? value : Boolean.getBoolean(featureId);
  }

  public void setFeatureEnabled(String featureId, boolean enabled) {
    myFeatures.put(featureId, enabled);
  }
}
