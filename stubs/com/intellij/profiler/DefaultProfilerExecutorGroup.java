// Stand-in for the profiler plug-in: com.intellij.profiler.DefaultProfilerExecutorGroup.
package com.intellij.profiler;

public class DefaultProfilerExecutorGroup {
}
