// Stand-in for the profiler framework's com.intellij.profiler.api.configurations.ProfilerConfigurationStateKt.
package com.intellij.profiler.api.configurations;

import standin.Host;

import java.util.List;

/** Profiler configuration helpers. */
public final class ProfilerConfigurationStateKt {
  public static final String EP_NAME = "com.intellij.profiler.configurationType";

  private ProfilerConfigurationStateKt() {
  }

  /** The registered type whose id the state names, or null. */
  public static ProfilerConfigurationType getConfigurationType(ProfilerConfigurationState state) {
    List<ProfilerConfigurationType> types = Host.get().extensions(EP_NAME);
    for (ProfilerConfigurationType type : types) {
      if (type.getId().equals(state.getConfigurationTypeId())) return type;
    }
    return null;
  }
}
