// Stand-in for the profiler plug-in: com.intellij.profiler.api.configurations.ProfilerConfigurationTypeBase.
package com.intellij.profiler.api.configurations;

public class ProfilerConfigurationTypeBase<T> {
}
