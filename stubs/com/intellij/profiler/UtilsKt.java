// Stand-in for the profiler plug-in: com.intellij.profiler.UtilsKt.
package com.intellij.profiler;

public class UtilsKt {
}
