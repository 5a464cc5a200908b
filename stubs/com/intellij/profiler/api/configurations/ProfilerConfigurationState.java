// Stand-in for the profiler framework's com.intellij.profiler.api.configurations.ProfilerConfigurationState.
package com.intellij.profiler.api.configurations;

/** The saved settings of one profiler configuration. */
public interface ProfilerConfigurationState {
  String getConfigurationTypeId();

  String getDisplayName();
}
