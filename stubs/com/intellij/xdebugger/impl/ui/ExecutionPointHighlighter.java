// Stand-in for the host platform's com.intellij.xdebugger.impl.ui.ExecutionPointHighlighter.
package com.intellij.xdebugger.impl.ui;

import com.intellij.openapi.util.TextRange;

/** Marks where the debugged program is paused. */
public class ExecutionPointHighlighter {
  /** A source position that says which part of its line to mark. */
  public interface HighlighterProvider {
    TextRange getHighlightRange();
  }
}
