// Stand-in for the Java plug-in's program runner (com.intellij.execution.impl.DefaultJavaProgramRunner).
package com.intellij.execution.impl;

import com.intellij.execution.application.ApplicationConfiguration;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.DefaultProgramRunner;

/**
 * Runs, with the Run executor, a Java application configuration, or a module's run profile that a plug-in makes for a
 * program of its own (one that is no configuration of a registered type): the state that the profile gives starts its
 * process, shown in its console.
 */
public class DefaultJavaProgramRunner extends DefaultProgramRunner {
  @Override
  public String getRunnerId() {
    return "Run";
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    return DefaultRunExecutor.EXECUTOR_ID.equals(executorId)
           && (profile instanceof ApplicationConfiguration || profile instanceof ModuleRunProfile && !(profile instanceof RunConfiguration));
  }
}
