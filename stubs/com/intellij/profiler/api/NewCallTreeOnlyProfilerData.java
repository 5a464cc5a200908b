// Stand-in for the profiler plug-in: com.intellij.profiler.api.NewCallTreeOnlyProfilerData.
package com.intellij.profiler.api;

public class NewCallTreeOnlyProfilerData {
}
