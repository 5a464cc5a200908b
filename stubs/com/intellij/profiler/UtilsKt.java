// Stand-in for the profiler framework's com.intellij.profiler.UtilsKt.
package com.intellij.profiler;

/** Profiler helpers. */
public final class UtilsKt {
  private UtilsKt() {
  }

  /** Whether the profilers' temporary files are kept after a run (system property profiler.keep.temp.files). */
  public static boolean keepTempProfilerFiles() {
    return Boolean.getBoolean("profiler.keep.temp.files");
  }
}
