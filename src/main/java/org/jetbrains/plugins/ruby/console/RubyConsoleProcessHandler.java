/*
 * Process handler for a Ruby console process that holds the console view and relays text to a
 * debug session listener. addProcessListener remembers a listener that is a
 * DebugSessionController, and notifyDebugSession wraps text in a ProcessEvent for it, doing
 * nothing until such a listener is registered. The console is null until setConsole is called.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebugProcess;
import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleProcessHandlerEx;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandler;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandlerEx;

public class RubyConsoleProcessHandler
  extends RubyProcessHandler
  implements RubyProcessHandlerEx, RubyConsoleProcessHandlerEx, AnsiEscapeDecoder.ColoredTextAcceptor {

  private RubyLanguageConsole myConsole;
  /**
   * If more than one controller is added, the last one replaces the earlier ones.
   */
  @Nullable private ProcessListener myDebugSessionController;

  public RubyConsoleProcessHandler(Process process, String commandLine, boolean withBlockingRead) {
    // Output is decoded with the encoding from getOutputEncoding.
    super(process, commandLine, getOutputEncoding(), null, withBlockingRead);
  }

  @Override
  @Nullable
  public final RubyLanguageConsole getConsole() {
    return myConsole;
  }

  @Override
  public void setConsole(@NotNull RubyLanguageConsole console) {
    myConsole = console;
  }

  @Override
  public void notifyDebugSession(@NotNull String text, @NotNull Key attributes) {
    if (myDebugSessionController != null) {
      myDebugSessionController.onTextAvailable(new ProcessEvent(this, text), attributes);
    }
  }

  @Override
  public void addProcessListener(ProcessListener listener) {
    // The controller is also registered normally, so it receives regular process events as well as
    // the relayed text.
    super.addProcessListener(listener);

    if (listener instanceof RubyDebugProcess.DebugSessionController) {
      myDebugSessionController = listener;
    }
  }

  public boolean isSilentlyDestroyOnClose() {
    return true;
  }

  @Override
  public final boolean shouldKillProcessSoftly() {
    return false;
  }
}
