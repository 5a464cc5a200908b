// Stand-in for the host platform's com.intellij.execution.console.ConsoleRootType.
package com.intellij.execution.console;

/** A kind of console whose history is kept (by its type id). */
public abstract class ConsoleRootType {
  private final String myConsoleTypeId;
  private final String myDisplayName;

  protected ConsoleRootType(String consoleTypeId, String displayName) {
    myConsoleTypeId = consoleTypeId;
    myDisplayName = displayName;
  }

  public String getConsoleTypeId() {
    return myConsoleTypeId;
  }

  public String getDisplayName() {
    return myDisplayName;
  }
}
