// Stand-in for the host platform's com.intellij.xdebugger.ui.XDebugTabLayouter.
package com.intellij.xdebugger.ui;

public class XDebugTabLayouter {
}
