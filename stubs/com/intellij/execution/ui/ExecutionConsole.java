// Stand-in for the host platform's com.intellij.execution.ui.ExecutionConsole.
package com.intellij.execution.ui;

import com.intellij.openapi.ui.ComponentContainer;

/** What shows a run's output. */
public interface ExecutionConsole extends ComponentContainer {
}
