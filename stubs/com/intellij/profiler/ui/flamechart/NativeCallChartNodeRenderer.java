// Stand-in for the profiler plug-in: com.intellij.profiler.ui.flamechart.NativeCallChartNodeRenderer.
package com.intellij.profiler.ui.flamechart;

public class NativeCallChartNodeRenderer {
}
