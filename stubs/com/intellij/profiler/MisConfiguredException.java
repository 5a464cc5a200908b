// Stand-in for the profiler plug-in: com.intellij.profiler.MisConfiguredException.
package com.intellij.profiler;

public class MisConfiguredException {
}
