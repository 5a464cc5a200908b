// Stand-in for the profiler framework's com.intellij.profiler.api.ProfilerDumpFileParser.
package com.intellij.profiler.api;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;

/** Reads a profiler dump file. */
public interface ProfilerDumpFileParser {
  ProfilerDumpFileParsingResult parse(File file, ProgressIndicator indicator);

  default String getHelpId() {
    return null;
  }
}
