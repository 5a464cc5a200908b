// Stand-in for the profiler framework's com.intellij.profiler.model.NoThreadInfoInProfilerData.
package com.intellij.profiler.model;

/** The one "thread" of samples that name none. */
public final class NoThreadInfoInProfilerData extends ThreadInfo {
  public static final NoThreadInfoInProfilerData INSTANCE = new NoThreadInfoInProfilerData();

  private NoThreadInfoInProfilerData() {
  }

  @Override
  public String getName() {
    return "all threads";
  }
}
