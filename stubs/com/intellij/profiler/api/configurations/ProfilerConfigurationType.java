// Stand-in for the profiler framework's com.intellij.profiler.api.configurations.ProfilerConfigurationType.
package com.intellij.profiler.api.configurations;

import javax.swing.Icon;

/** A kind of profiler configuration (registered as com.intellij.profiler.configurationType). */
public abstract class ProfilerConfigurationType {
  public abstract String getId();

  public abstract String getDisplayName();

  public abstract Icon getIcon();

  public boolean isAvailable() {
    return true;
  }
}
