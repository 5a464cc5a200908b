// Stand-in for the profiler framework's com.intellij.profiler.api.configurations.ProfilerRunConfigurationsManager.
package com.intellij.profiler.api.configurations;

import java.util.ArrayList;
import java.util.List;

/** The profiler configurations the person set up. */
public class ProfilerRunConfigurationsManager {
  private static final ProfilerRunConfigurationsManager ourInstance = new ProfilerRunConfigurationsManager();
  private final List<ProfilerConfigurationState> myConfigurations = new ArrayList<>();

  public static ProfilerRunConfigurationsManager getInstance() {
    return ourInstance;
  }

  public synchronized List<ProfilerConfigurationState> getConfigurations() {
    return new ArrayList<>(myConfigurations);
  }

  public synchronized void setConfigurations(List<? extends ProfilerConfigurationState> configurations) {
    myConfigurations.clear();
    myConfigurations.addAll(configurations);
  }
}
