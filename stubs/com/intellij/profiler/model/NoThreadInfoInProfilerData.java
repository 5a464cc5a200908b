// Stand-in for the profiler plug-in: com.intellij.profiler.model.NoThreadInfoInProfilerData.
package com.intellij.profiler.model;

public class NoThreadInfoInProfilerData {
}
