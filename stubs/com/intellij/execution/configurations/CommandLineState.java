// Stand-in for the host platform's com.intellij.execution.configurations.CommandLineState.
package com.intellij.execution.configurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnAction;

/** A run state that starts a process and shows it in a console made by its console builder. */
public abstract class CommandLineState implements RunProfileState {
  private final ExecutionEnvironment myEnvironment;
  private TextConsoleBuilder myConsoleBuilder;

  protected CommandLineState(ExecutionEnvironment environment) {
    myEnvironment = environment;
    myConsoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(environment == null ? null : environment.getProject());
  }

  public ExecutionEnvironment getEnvironment() {
    return myEnvironment;
  }

  public RunnerSettings getRunnerSettings() {
    return myEnvironment == null ? null : myEnvironment.getRunnerSettings();
  }

  public TextConsoleBuilder getConsoleBuilder() {
    return myConsoleBuilder;
  }

  public void setConsoleBuilder(TextConsoleBuilder consoleBuilder) {
    myConsoleBuilder = consoleBuilder;
  }

  protected abstract ProcessHandler startProcess() throws ExecutionException;

  @Override
  public ExecutionResult execute(Executor executor, ProgramRunner runner) throws ExecutionException {
    ProcessHandler processHandler = startProcess();
    ConsoleView console = createConsole(executor);
    if (console != null) console.attachToProcess(processHandler);
    return new DefaultExecutionResult(console, processHandler, createActions(console, processHandler, executor));
  }

  protected ConsoleView createConsole(Executor executor) throws ExecutionException {
    return myConsoleBuilder == null ? null : myConsoleBuilder.getConsole();
  }

  protected AnAction[] createActions(ConsoleView console, ProcessHandler processHandler) {
    return createActions(console, processHandler, null);
  }

  /**
   * This stub always returns no actions. The platform version can add a pause-output action when
   * the console supports pausing.
   */
  protected AnAction[] createActions(ConsoleView console, ProcessHandler processHandler, Executor executor) {
    return new AnAction[0];
  }
}
