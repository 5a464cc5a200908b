// Stand-in for the profiler plug-in: com.intellij.profiler.ui.flamechart.FlameChartColorScheme.
package com.intellij.profiler.ui.flamechart;

public class FlameChartColorScheme {
}
