// Stand-in for the profiler plug-in: com.intellij.profiler.ProfilerManager.
package com.intellij.profiler;

public class ProfilerManager {
}
