/*
 * Process handler for a Ruby console running over an SSH exec process. It links the handler to its
 * language console and routes colored output through a console text processor. It also passes text
 * on to a debug session controller when one is listening. That controller is picked out of the
 * process listeners as they are added, so debug text is forwarded only after such a listener has
 * been registered.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.util.Key;
import com.intellij.ssh.process.SshExecProcess;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.console.RubyConsoleTextProcessor;
import org.jetbrains.plugins.ruby.console.RubyLanguageConsole;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebugProcess;
import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleProcessHandlerEx;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandlerEx;

final class RubyConsoleRemoteProcessHandler extends RubyRemoteProcessHandler implements RubyProcessHandlerEx, RubyConsoleProcessHandlerEx {
  @NotNull
  private final RubyConsoleTextProcessor myConsoleTextProcessor = new RubyConsoleTextProcessor(this);
  /**
   * Stays null until setConsole is called, so getConsole may return null.
   */
  private RubyLanguageConsole myConsole;
  @Nullable
  private ProcessListener myDebugSessionController;

  RubyConsoleRemoteProcessHandler(SshExecProcess process, @NotNull String commandLine) {
    super(process, commandLine);
  }

  @Override
  public void setConsole(@NotNull RubyLanguageConsole console) {
    myConsole = console;
  }

  @Override
  @Nullable
  public RubyLanguageConsole getConsole() {
    return myConsole;
  }

  /**
   * Every chunk of colored output goes through the text processor instead of straight to
   * listeners.
   */
  public void coloredTextAvailable(@NotNull final String text, @NotNull final Key attributes) {
    myConsoleTextProcessor.textAvailable(text, attributes);
  }

  @Override
  public void notifyDebugSession(@NotNull String text, @NotNull Key attributes) {
    // Text arriving before a controller is registered is silently dropped.
    if (myDebugSessionController != null) {
      myDebugSessionController.onTextAvailable(new ProcessEvent(this, text), attributes);
    }
  }

  @Override
  public void addProcessListener(ProcessListener listener) {
    super.addProcessListener(listener);

    // Every listener is still registered with the superclass. Only the most recent
    // DebugSessionController is kept, and a later one replaces an earlier one.
    if (listener instanceof RubyDebugProcess.DebugSessionController) {
      myDebugSessionController = listener;
    }
  }
}
