// Stand-in for the profiler plug-in: com.intellij.profiler.api.ProfilerDumpFileParsingResult.
package com.intellij.profiler.api;

public class ProfilerDumpFileParsingResult {
}
