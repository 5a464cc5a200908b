// Stand-in for the profiler framework's com.intellij.profiler.api.ProfilerDumpParserProvider.
package com.intellij.profiler.api;

import com.intellij.openapi.project.Project;

/** A kind of profiler dump that can be opened (registered as com.intellij.profiler.dumpParserProvider). */
public interface ProfilerDumpParserProvider {
  String getName();

  String getRequiredFileExtension();

  boolean isAvailable();

  ProfilerDumpFileParser createParser(Project project);
}
