// Stand-in for the profiler plug-in: com.intellij.profiler.api.ProfilerState.
package com.intellij.profiler.api;

public class ProfilerState {
}
