// Stand-in for the host platform's com.intellij.execution.ui.ConsoleViewContentType.
package com.intellij.execution.ui;

public class ConsoleViewContentType {
}
