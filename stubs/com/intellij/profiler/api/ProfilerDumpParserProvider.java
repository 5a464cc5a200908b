// Stand-in for the profiler plug-in: com.intellij.profiler.api.ProfilerDumpParserProvider.
package com.intellij.profiler.api;

public interface ProfilerDumpParserProvider {
}
