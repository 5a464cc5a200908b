// Stand-in for the profiler plug-in: com.intellij.profiler.api.ProfilerError.
package com.intellij.profiler.api;

public class ProfilerError {
}
