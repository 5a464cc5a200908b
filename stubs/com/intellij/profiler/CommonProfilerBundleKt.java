// Stand-in for the profiler plug-in: com.intellij.profiler.CommonProfilerBundleKt.
package com.intellij.profiler;

public class CommonProfilerBundleKt {
}
