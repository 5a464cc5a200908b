// Stand-in for the profiler framework's com.intellij.profiler.api.Success.
package com.intellij.profiler.api;

/** A dump that was read into data. */
public class Success extends ProfilerDumpFileParsingResult {
  private final ProfilerData myData;

  public Success(ProfilerData data) {
    myData = data;
  }

  public ProfilerData getData() {
    return myData;
  }

  @Override
  public ProfilerState asProfilerState() {
    return ProfilerState.ofData(myData);
  }
}
