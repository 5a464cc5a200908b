// Stand-in for the profiler plug-in: com.intellij.profiler.api.ProfilerProcess.
package com.intellij.profiler.api;

public class ProfilerProcess<T> {
}
