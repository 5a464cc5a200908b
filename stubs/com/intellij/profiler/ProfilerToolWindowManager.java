// Stand-in for the profiler plug-in: com.intellij.profiler.ProfilerToolWindowManager.
package com.intellij.profiler;

public class ProfilerToolWindowManager {
}
