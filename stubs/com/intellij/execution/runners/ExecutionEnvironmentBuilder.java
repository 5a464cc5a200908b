// Stand-in for the host platform's com.intellij.execution.runners.ExecutionEnvironmentBuilder.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

/** Puts together an execution environment and runs it with the runner that can run the profile. */
public final class ExecutionEnvironmentBuilder {
  private final Project myProject;
  private final Executor myExecutor;
  private RunProfile myRunProfile;
  private RunnerAndConfigurationSettings mySettings;
  private ProgramRunner<?> myRunner;

  public ExecutionEnvironmentBuilder(Project project, Executor executor) {
    myProject = project;
    myExecutor = executor;
  }

  public static ExecutionEnvironmentBuilder create(Project project, Executor executor, RunProfile runProfile) throws ExecutionException {
    ExecutionEnvironmentBuilder builder = new ExecutionEnvironmentBuilder(project, executor).runProfile(runProfile);
    if (builder.myRunner == null) throw new ExecutionException("Cannot find a runner for " + runProfile.getName());
    return builder;
  }

  public static ExecutionEnvironmentBuilder create(Executor executor, RunnerAndConfigurationSettings settings) throws ExecutionException {
    ExecutionEnvironmentBuilder builder = create(settings.getConfiguration().getProject(), executor, settings.getConfiguration());
    builder.mySettings = settings;
    return builder;
  }

  public ExecutionEnvironmentBuilder runProfile(RunProfile runProfile) {
    myRunProfile = runProfile;
    if (myRunner == null) myRunner = ProgramRunner.getRunner(myExecutor.getId(), runProfile);
    return this;
  }

  public ExecutionEnvironmentBuilder runner(ProgramRunner<?> runner) {
    myRunner = runner;
    return this;
  }

  public ExecutionEnvironment build() {
    ExecutionEnvironment environment = new ExecutionEnvironment(myExecutor, myRunner, myRunProfile, mySettings, myProject);
    environment.setRunnerSettings(myRunner.createConfigurationData(null));
    return environment;
  }

  public void buildAndExecute() throws ExecutionException {
    ExecutionEnvironment environment = build();
    myRunner.execute(environment);
  }
}
