// Stand-in for the host platform's com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView.
package com.intellij.execution.testframework.sm.runner.ui;

public class SMTRunnerConsoleView {
}
