/*
 * Duplex view that switches between a plain console and a Ruby language console, with the choice
 * persisted under "ruby.debug.console.enabled". Switching to the secondary console focuses its
 * editor. Attaching a handler that can hold a console gives it the secondary console, so the
 * processed output has a target.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.console.DuplexConsoleView;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.wm.IdeFocusManager;

import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleProcessHandlerEx;

public class RubyDebugDuplexConsoleView extends DuplexConsoleView<ConsoleView, RubyLanguageConsole> {
  public RubyDebugDuplexConsoleView(ConsoleView primaryConsoleView, RubyLanguageConsole secondaryConsoleView) {
    super(primaryConsoleView, secondaryConsoleView, "ruby.debug.console.enabled");
  }

  @Override
  public void enableConsole(boolean primary) {
    super.enableConsole(primary);
    // Focus is only requested once the secondary console has actually become the active one.
    if (!primary && !isPrimaryConsoleEnabled()) {
      RubyLanguageConsole console = getSecondaryConsoleView();
      IdeFocusManager.findInstance().requestFocus(console.getCurrentEditor().getContentComponent(), true);
    }
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    super.attachToProcess(processHandler);
    // Handlers that cannot hold a console are attached without any console link.
    if (processHandler instanceof RubyConsoleProcessHandlerEx) {
      ((RubyConsoleProcessHandlerEx)processHandler).setConsole(getSecondaryConsoleView());
    }
  }
}
