// Stand-in for the profiler plug-in: com.intellij.profiler.ui.flamechart.FlameChartColors.
package com.intellij.profiler.ui.flamechart;

public class FlameChartColors {
}
