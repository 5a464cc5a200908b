// Stand-in for the host platform's com.intellij.execution.console.ConsoleExecuteAction.
package com.intellij.execution.console;

public class ConsoleExecuteAction {
}
