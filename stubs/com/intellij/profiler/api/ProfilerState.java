// Stand-in for the profiler framework's com.intellij.profiler.api.ProfilerState.
package com.intellij.profiler.api;

/** The state of a profiler run: its data when done, or the error. */
public class ProfilerState {
  private final ProfilerData myData;
  private final String myError;

  protected ProfilerState(ProfilerData data, String error) {
    myData = data;
    myError = error;
  }

  public static ProfilerState ofData(ProfilerData data) {
    return new ProfilerState(data, null);
  }

  public static ProfilerState ofError(String error) {
    return new ProfilerState(null, error);
  }

  public ProfilerData getData() {
    return myData;
  }

  public String getError() {
    return myError;
  }
}
