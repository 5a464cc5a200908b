// Stand-in for the host platform's com.intellij.execution.console.ProcessBackedConsoleExecuteActionHandler.
package com.intellij.execution.console;

public class ProcessBackedConsoleExecuteActionHandler {
}
