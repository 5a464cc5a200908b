// Stand-in for the profiler plug-in: com.intellij.profiler.api.configurations.ProfilerConfigurationType.
package com.intellij.profiler.api.configurations;

public class ProfilerConfigurationType {
}
