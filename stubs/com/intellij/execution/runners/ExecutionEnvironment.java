// Stand-in for the host platform's com.intellij.execution.runners.ExecutionEnvironment.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.concurrent.atomic.AtomicLong;

/** One run of a profile: the project, the executor, the runner and their settings. */
public class ExecutionEnvironment extends UserDataHolderBase {
  private static final AtomicLong ourIds = new AtomicLong();

  private final Project myProject;
  private final Executor myExecutor;
  private final ProgramRunner<?> myRunner;
  private final RunProfile myRunProfile;
  private final RunnerAndConfigurationSettings mySettings;
  private RunnerSettings myRunnerSettings;
  private RunContentDescriptor myContentToReuse;
  private ProgramRunner.Callback myCallback;
  private final long myExecutionId = ourIds.incrementAndGet();

  public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunnerAndConfigurationSettings settings, Project project) {
    this(executor, runner, settings.getConfiguration(), settings, project);
  }

  public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunProfile runProfile, RunnerAndConfigurationSettings settings,
                              Project project) {
    myExecutor = executor;
    myRunner = runner;
    myRunProfile = runProfile;
    mySettings = settings;
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public Executor getExecutor() {
    return myExecutor;
  }

  public ProgramRunner<?> getRunner() {
    return myRunner;
  }

  public String getRunnerId() {
    return myRunner.getRunnerId();
  }

  public RunProfile getRunProfile() {
    return myRunProfile;
  }

  public RunnerSettings getRunnerSettings() {
    return myRunnerSettings;
  }

  public void setRunnerSettings(RunnerSettings runnerSettings) {
    myRunnerSettings = runnerSettings;
  }

  /**
   * The content to reuse is only stored in this stub and nothing reads it back; the platform's
   * environment hands it out through getContentToReuse.
   */
  public void setContentToReuse(RunContentDescriptor contentToReuse) {
    myContentToReuse = contentToReuse;
  }

  public ProgramRunner.Callback getCallback() {
    return myCallback;
  }

  public void setCallback(ProgramRunner.Callback callback) {
    myCallback = callback;
  }

  /** The profile's state for this run. */
  public RunProfileState getState() throws ExecutionException {
    return myRunProfile.getState(myExecutor, this);
  }

  @Override
  public String toString() {
    return myRunProfile.getName() + " with " + myExecutor.getId();
  }
}
