// Stand-in for the profiler plug-in: com.intellij.profiler.api.configurations.ProfilerRunConfigurationsManager.
package com.intellij.profiler.api.configurations;

public class ProfilerRunConfigurationsManager {
}
