// Stand-in for the host platform's com.intellij.xdebugger.impl.ui.ExecutionPointHighlighter.
package com.intellij.xdebugger.impl.ui;

public class ExecutionPointHighlighter {
}
