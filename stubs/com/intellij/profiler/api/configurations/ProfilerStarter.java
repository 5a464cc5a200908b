// Stand-in for the profiler plug-in: com.intellij.profiler.api.configurations.ProfilerStarter.
package com.intellij.profiler.api.configurations;

public interface ProfilerStarter {
}
