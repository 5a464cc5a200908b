// Stand-in for the profiler framework's com.intellij.profiler.api.configurations.ProfilerStarter.
package com.intellij.profiler.api.configurations;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

/** Starts a run under a profiler, for the run profiles it can. */
public interface ProfilerStarter {
  boolean isApplicable(Project project);

  boolean canRun(RunProfile profile);
}
