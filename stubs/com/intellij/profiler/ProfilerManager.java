// Stand-in for the profiler framework's com.intellij.profiler.ProfilerManager.
package com.intellij.profiler;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

/** The profilers' shared services. */
public final class ProfilerManager {
  public static final ProfilerManager INSTANCE = new ProfilerManager();

  private ProfilerManager() {
  }

  /** The sudo password: from the PROFILER_SUDO_PASSWORD variable, since no dialog opens in the stand-in host; null if unset. */
  public String getSudoPassword(Project project, ProgressIndicator indicator) {
    return System.getenv("PROFILER_SUDO_PASSWORD");
  }
}
