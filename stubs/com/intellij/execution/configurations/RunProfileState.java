// Stand-in for the host platform's com.intellij.execution.configurations.RunProfileState.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ProgramRunner;

/** A prepared run: executing it starts the process and gives its console. */
public interface RunProfileState {
  ExecutionResult execute(Executor executor, ProgramRunner runner) throws ExecutionException;
}
