// Stand-in for the profiler plug-in: com.intellij.profiler.api.configurations.ProfilerConfigurationState.
package com.intellij.profiler.api.configurations;

public interface ProfilerConfigurationState {
}
