// Stand-in for the profiler plug-in: com.intellij.profiler.ProfilerManagerKt.
package com.intellij.profiler;

public class ProfilerManagerKt {
}
