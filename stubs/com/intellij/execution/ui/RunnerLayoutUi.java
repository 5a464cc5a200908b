// Stand-in for the host platform's com.intellij.execution.ui.RunnerLayoutUi.
package com.intellij.execution.ui;

public class RunnerLayoutUi {
}
