// Stand-in for the host platform's com.intellij.xdebugger.impl.ui.XDebugSessionTab.
package com.intellij.xdebugger.impl.ui;

public class XDebugSessionTab {
}
