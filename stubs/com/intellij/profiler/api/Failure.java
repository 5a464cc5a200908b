// Stand-in for the profiler framework's com.intellij.profiler.api.Failure.
package com.intellij.profiler.api;

/** A dump that could not be read. */
public class Failure extends ProfilerDumpFileParsingResult {
  private final String myError;

  public Failure(String error) {
    myError = error;
  }

  public String getError() {
    return myError;
  }

  @Override
  public ProfilerState asProfilerState() {
    return ProfilerState.ofError(myError);
  }
}
