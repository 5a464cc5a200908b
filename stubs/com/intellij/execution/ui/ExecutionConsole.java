// Stand-in for the host platform's com.intellij.execution.ui.ExecutionConsole.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** What shows a run's output. */
public interface ExecutionConsole extends Disposable {
  JComponent getComponent();

  JComponent getPreferredFocusableComponent();
}
