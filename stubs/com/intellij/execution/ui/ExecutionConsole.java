// Stand-in for the host platform's com.intellij.execution.ui.ExecutionConsole.
package com.intellij.execution.ui;

public class ExecutionConsole {
}
