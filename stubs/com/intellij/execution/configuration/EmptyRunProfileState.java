// Stand-in for the host platform's com.intellij.execution.configuration.EmptyRunProfileState.
package com.intellij.execution.configuration;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ProgramRunner;

/** A run state that starts nothing. */
public final class EmptyRunProfileState implements RunProfileState {
  public static final RunProfileState INSTANCE = new EmptyRunProfileState();

  private EmptyRunProfileState() {
  }

  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner runner) {
    return null;
  }
}
