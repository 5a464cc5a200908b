// Stand-in for the host platform's com.intellij.execution.runners.ProgramRunner.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import standin.Host;

import java.util.List;

/** Runs a run profile with an executor (registered as com.intellij.programRunner). */
public interface ProgramRunner<Settings extends RunnerSettings> {
  String EP_NAME = "com.intellij.programRunner";

  interface Callback {
    void processStarted(RunContentDescriptor descriptor);
  }

  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);

  void execute(ExecutionEnvironment environment) throws ExecutionException;

  default Settings createConfigurationData(ConfigurationInfoProvider settingsProvider) {
    return null;
  }

  static List<ProgramRunner<?>> getRunners() {
    return Host.get().extensions(EP_NAME);
  }

  static ProgramRunner<?> findRunnerById(String id) {
    for (ProgramRunner<?> runner : getRunners()) {
      if (runner.getRunnerId().equals(id)) return runner;
    }
    return null;
  }

  /** The first registered runner that can run the profile with the executor. */
  static ProgramRunner<?> getRunner(String executorId, RunProfile profile) {
    for (ProgramRunner<?> runner : getRunners()) {
      if (runner.canRun(executorId, profile)) return runner;
    }
    return null;
  }
}
