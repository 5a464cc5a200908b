// Stand-in for the host platform's com.intellij.execution.console.BaseConsoleExecuteActionHandler.
package com.intellij.execution.console;

/** Runs what was typed in a language console: adds it to the history and executes it. */
public class BaseConsoleExecuteActionHandler {
  private final boolean myPreserveMarkup;
  private boolean myAddToHistory = true;

  public BaseConsoleExecuteActionHandler(boolean preserveMarkup) {
    myPreserveMarkup = preserveMarkup;
  }

  public void setAddCurrentToHistory(boolean addCurrentToHistory) {
    myAddToHistory = addCurrentToHistory;
  }

  public void runExecuteAction(LanguageConsoleView consoleView) {
    String text = consoleView instanceof LanguageConsoleImpl
                  ? ((LanguageConsoleImpl)consoleView).prepareExecuteAction(myAddToHistory, myPreserveMarkup, true)
                  : consoleView.getEditorDocument().getText();
    ConsoleHistoryController controller = ConsoleHistoryController.getController(consoleView);
    if (controller != null && myAddToHistory) controller.addToHistory(text.trim());
    execute(text, consoleView);
  }

  protected void execute(String text, LanguageConsoleView consoleView) {
  }
}
