// Stand-in for the profiler framework's com.intellij.profiler.model.ThreadInfo.
package com.intellij.profiler.model;

/** A thread that profiler samples came from. */
public abstract class ThreadInfo {
  public abstract String getName();

  @Override
  public String toString() {
    return getName();
  }
}
