// Stand-in for the profiler framework's com.intellij.profiler.api.ProfilerError.
package com.intellij.profiler.api;

/** The state of a profiler run that failed. */
public class ProfilerError extends ProfilerState {
  public ProfilerError(String message) {
    super(null, message);
  }
}
