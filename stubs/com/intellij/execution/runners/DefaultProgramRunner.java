// Stand-in for the host platform's com.intellij.execution.runners.DefaultProgramRunner.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;

/** Executes the profile's state, shows the result and starts its process's notifications. */
public abstract class DefaultProgramRunner implements ProgramRunner<RunnerSettings> {
  /**
   * This stub executes the state directly on the calling thread; the platform's runners go through
   * its execution manager, which first runs the configuration's before-run tasks.
   */
  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getState();
    if (state == null) return;
    RunContentDescriptor descriptor = doExecute(state, environment);
    if (descriptor == null) return;
    if (environment.getProject() != null) {
      RunContentManager.getInstance(environment.getProject()).showRunContent(environment.getExecutor(), descriptor);
    }
    ProcessHandler handler = descriptor.getProcessHandler();
    if (handler != null) handler.startNotify();
    if (environment.getCallback() != null) environment.getCallback().processStarted(descriptor);
  }

  protected RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException {
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    if (result == null) return null;
    return new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(),
                                    result.getExecutionConsole() == null ? null : result.getExecutionConsole().getComponent(),
                                    environment.getRunProfile().getName());
  }
}
