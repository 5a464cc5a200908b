// Stand-in for the profiler framework's com.intellij.profiler.api.configurations.ProfilerRunConfigurationsManager.
package com.intellij.profiler.api.configurations;

import standin.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * The profiler configurations the person set up; until any are set, one of each available registered type, made from
 * its template state, as a new installation has them.
 */
public class ProfilerRunConfigurationsManager {
  private static final ProfilerRunConfigurationsManager ourInstance = new ProfilerRunConfigurationsManager();
  private List<ProfilerConfigurationState> myConfigurations;

  public static ProfilerRunConfigurationsManager getInstance() {
    return ourInstance;
  }

  public synchronized List<ProfilerConfigurationState> getConfigurations() {
    if (myConfigurations == null) {
      myConfigurations = new ArrayList<>();
      for (ProfilerConfigurationType type : Host.get().<ProfilerConfigurationType>extensions(ProfilerConfigurationStateKt.EP_NAME)) {
        if (type instanceof ProfilerConfigurationTypeBase<?> base && type.isAvailable()) myConfigurations.add(base.getTemplateState());
      }
    }
    return new ArrayList<>(myConfigurations);
  }

  public synchronized void setConfigurations(List<? extends ProfilerConfigurationState> configurations) {
    myConfigurations = new ArrayList<>(configurations);
  }
}
