// Stand-in for the profiler plug-in: com.intellij.profiler.api.ProfilerData.
package com.intellij.profiler.api;

public class ProfilerData {
}
