// Stand-in for the host platform's com.intellij.execution.console.DuplexConsoleView.
package com.intellij.execution.console;

public class DuplexConsoleView<T, U> {
}
