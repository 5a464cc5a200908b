// Stand-in for the host platform's com.intellij.execution.ExecutionResult.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;

/** A started run: its console, its process and the actions shown with it. */
public interface ExecutionResult {
  ExecutionConsole getExecutionConsole();

  AnAction[] getActions();

  ProcessHandler getProcessHandler();
}
