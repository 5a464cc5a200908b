// Stand-in for the host platform's com.intellij.execution.console.ConsoleHistoryController.
package com.intellij.execution.console;

public class ConsoleHistoryController {
}
