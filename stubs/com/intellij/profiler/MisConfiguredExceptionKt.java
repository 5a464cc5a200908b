// Stand-in for the profiler plug-in: com.intellij.profiler.MisConfiguredExceptionKt.
package com.intellij.profiler;

public class MisConfiguredExceptionKt {
}
