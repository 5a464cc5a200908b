// Stand-in for the host platform's com.intellij.execution.ui.ConsoleView.
package com.intellij.execution.ui;

public class ConsoleView {
}
