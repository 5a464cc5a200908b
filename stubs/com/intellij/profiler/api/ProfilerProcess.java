// Stand-in for the profiler framework's com.intellij.profiler.api.ProfilerProcess.
package com.intellij.profiler.api;

import com.intellij.openapi.project.Project;

/** A profiler attached to a target process. */
public abstract class ProfilerProcess<T extends AttachableTargetProcess> {
  private final Project myProject;
  private final T myTargetProcess;
  private volatile ProfilerState myState;

  protected ProfilerProcess(Project project, T targetProcess) {
    myProject = project;
    myTargetProcess = targetProcess;
  }

  public Project getProject() {
    return myProject;
  }

  public T getTargetProcess() {
    return myTargetProcess;
  }

  public ProfilerState getState() {
    return myState;
  }

  protected void setState(ProfilerState state) {
    myState = state;
  }

  /** Takes the new state; an error is printed. */
  public void changeStateAndNotifyAsync(ProfilerState state) {
    setState(state);
    if (state.getError() != null) System.err.println("Profiler: " + state.getError());
  }

  public String getHelpId() {
    return null;
  }

  public boolean canBeStopped() {
    return false;
  }

  /** Stops profiling; true when a stop was asked for. */
  public boolean stop() {
    return canBeStopped() && doStop();
  }

  protected boolean doStop() {
    return false;
  }
}
