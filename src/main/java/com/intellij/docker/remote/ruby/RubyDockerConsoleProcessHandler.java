/*
 * Runs a remote Ruby process as an interactive console. Colored text from the process goes to a
 * console text processor. Debugger text goes to a debug session controller once one has been added
 * as a listener. The console is set after construction, so getConsole returns null until
 * setConsole is called.
 */
package com.intellij.docker.remote.ruby;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.util.Key;
import com.intellij.remote.RemoteProcess;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.console.RubyConsoleTextProcessor;
import org.jetbrains.plugins.ruby.console.RubyLanguageConsole;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebugProcess;
import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleProcessHandlerEx;

public class RubyDockerConsoleProcessHandler extends RubyDockerProcessHandler implements RubyConsoleProcessHandlerEx {
  @NotNull
  private final RubyConsoleTextProcessor myConsoleTextProcessor;
  private RubyLanguageConsole myConsole;
  /**
   * Holds the most recently added listener that is a DebugSessionController, and is null until one
   * is added.
   */
  @Nullable private ProcessListener myDebugSessionController;

  public RubyDockerConsoleProcessHandler(@NotNull RemoteProcess process, String commandLine) {
    super(process, commandLine, null);
    myConsoleTextProcessor = new RubyConsoleTextProcessor(this);
  }

  @Override
  public void setConsole(@NotNull RubyLanguageConsole console) {
    myConsole = console;
  }

  @Nullable
  @Override
  public RubyLanguageConsole getConsole() {
    return myConsole;
  }

  public void coloredTextAvailable(@NotNull String text, @NotNull Key attributes) {
    myConsoleTextProcessor.textAvailable(text, attributes);
  }

  @Override
  public void notifyDebugSession(@NotNull String text, @NotNull Key attributes) {
    // Debug text is dropped when no controller has been registered.
    if (myDebugSessionController != null) {
      myDebugSessionController.onTextAvailable(new ProcessEvent(this, text), attributes);
    }
  }

  @Override
  public void addProcessListener(ProcessListener listener) {
    super.addProcessListener(listener);
    if (listener instanceof RubyDebugProcess.DebugSessionController) {
      // A later controller replaces an earlier one. In every case the listener is also registered
      // with the base handler.
      myDebugSessionController = listener;
    }
  }
}
