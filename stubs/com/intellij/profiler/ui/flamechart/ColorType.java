// Stand-in for the profiler plug-in: com.intellij.profiler.ui.flamechart.ColorType.
package com.intellij.profiler.ui.flamechart;

public class ColorType {
}
