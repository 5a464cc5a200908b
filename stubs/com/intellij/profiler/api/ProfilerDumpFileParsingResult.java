// Stand-in for the profiler framework's com.intellij.profiler.api.ProfilerDumpFileParsingResult.
package com.intellij.profiler.api;

/** What reading a profiler dump gave: data, or a failure. */
public abstract class ProfilerDumpFileParsingResult {
  public abstract ProfilerState asProfilerState();
}
