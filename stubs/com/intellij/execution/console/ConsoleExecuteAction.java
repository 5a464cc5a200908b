// Stand-in for the host platform's com.intellij.execution.console.ConsoleExecuteAction.
package com.intellij.execution.console;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.Condition;

/** The action that runs a language console's input. */
public class ConsoleExecuteAction extends com.intellij.openapi.actionSystem.AnAction {
  private final LanguageConsoleView myConsole;
  private final BaseConsoleExecuteActionHandler myHandler;
  private final Condition<LanguageConsoleView> myEnabledCondition;

  public ConsoleExecuteAction(LanguageConsoleView console, BaseConsoleExecuteActionHandler handler) {
    this(console, handler, c -> true);
  }

  public ConsoleExecuteAction(LanguageConsoleView console, BaseConsoleExecuteActionHandler handler, Condition<LanguageConsoleView> enabledCondition) {
    super("Execute");
    myConsole = console;
    myHandler = handler;
    myEnabledCondition = enabledCondition;
  }

  public boolean isEnabled() {
    return myConsole.isEditable() && myEnabledCondition.value(myConsole);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    if (isEnabled()) myHandler.runExecuteAction(myConsole);
  }
}
