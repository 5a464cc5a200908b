// Stand-in for the host platform's com.intellij.xdebugger.ui.XDebugTabLayouter.
package com.intellij.xdebugger.ui;

import com.intellij.execution.ui.RunnerLayoutUi;

/** Adds a debug process's own parts to its debug tab. */
public class XDebugTabLayouter {
  public void registerAdditionalContent(RunnerLayoutUi ui) {
  }
}
