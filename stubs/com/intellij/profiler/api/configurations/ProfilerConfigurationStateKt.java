// Stand-in for the profiler plug-in: com.intellij.profiler.api.configurations.ProfilerConfigurationStateKt.
package com.intellij.profiler.api.configurations;

public class ProfilerConfigurationStateKt {
}
