// Stand-in for the profiler framework's com.intellij.profiler.ProfilerToolWindowManager.
package com.intellij.profiler;

import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.ProfilerProcess;

import java.util.ArrayList;
import java.util.List;

/** The profiler runs of a project (a project service); errors print. */
public class ProfilerToolWindowManager {
  private final List<ProfilerProcess<?>> myProcesses = new ArrayList<>();

  public ProfilerToolWindowManager(Project project) {
  }

  public static ProfilerToolWindowManager getInstance(Project project) {
    return project.getService(ProfilerToolWindowManager.class);
  }

  public synchronized void addProfilerProcessTab(ProfilerProcess<?> process, boolean activate) {
    myProcesses.add(process);
  }

  /** The profiler runs that have a tab, oldest first. */
  public synchronized List<ProfilerProcess<?>> getProfilerProcesses() {
    return new ArrayList<>(myProcesses);
  }

  public void showErrorBalloon(String message) {
    System.err.println("Profiler: " + message);
  }
}
