// Stand-in for the profiler plug-in: com.intellij.profiler.api.configurations.ProfilerAttacher.
package com.intellij.profiler.api.configurations;

public class ProfilerAttacher {
}
