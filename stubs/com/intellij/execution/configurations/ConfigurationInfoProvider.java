// Stand-in for the host platform's com.intellij.execution.configurations.ConfigurationInfoProvider.
package com.intellij.execution.configurations;

import com.intellij.execution.runners.ProgramRunner;

/** What a program runner is told when it makes its settings for a configuration. */
public interface ConfigurationInfoProvider {
  ProgramRunner getRunner();

  RunConfiguration getConfiguration();

  RunnerSettings getRunnerSettings();
}
