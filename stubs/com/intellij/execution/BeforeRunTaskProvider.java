// Stand-in for the host platform's com.intellij.execution.BeforeRunTaskProvider.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Key;

import javax.swing.Icon;

/** Makes and runs one kind of before-run task (registered as com.intellij.stepsBeforeRunProvider). */
public abstract class BeforeRunTaskProvider<T extends BeforeRunTask<?>> {
  public abstract Key<T> getId();

  public abstract String getName();

  public Icon getIcon() {
    return null;
  }

  public String getDescription(T task) {
    return getName();
  }

  public boolean isConfigurable() {
    return false;
  }

  public abstract T createTask(RunConfiguration runConfiguration);

  public boolean configureTask(RunConfiguration runConfiguration, T task) {
    return false;
  }

  public boolean canExecuteTask(RunConfiguration configuration, T task) {
    return true;
  }

  public abstract boolean executeTask(DataContext context, RunConfiguration configuration, ExecutionEnvironment environment, T task);
}
