// Stand-in for the profiler plug-in: com.intellij.profiler.api.ProfilerDumpFileParser.
package com.intellij.profiler.api;

public interface ProfilerDumpFileParser {
}
