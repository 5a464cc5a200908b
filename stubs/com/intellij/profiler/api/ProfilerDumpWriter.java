// Stand-in for the profiler framework's com.intellij.profiler.api.ProfilerDumpWriter.
package com.intellij.profiler.api;

import java.io.File;
import java.io.IOException;

/** Saves a profiler run's dump to a file. */
public interface ProfilerDumpWriter {
  String getDefaultFileName();

  void writeTo(File target) throws IOException;
}
