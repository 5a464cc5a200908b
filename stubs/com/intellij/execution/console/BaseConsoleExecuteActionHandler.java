// Stand-in for the host platform's com.intellij.execution.console.BaseConsoleExecuteActionHandler.
package com.intellij.execution.console;

public class BaseConsoleExecuteActionHandler {
}
