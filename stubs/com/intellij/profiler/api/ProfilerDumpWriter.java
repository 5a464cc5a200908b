// Stand-in for the profiler plug-in: com.intellij.profiler.api.ProfilerDumpWriter.
package com.intellij.profiler.api;

public class ProfilerDumpWriter {
}
