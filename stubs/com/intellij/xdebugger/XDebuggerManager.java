// Stand-in for the host platform's com.intellij.xdebugger.XDebuggerManager.
package com.intellij.xdebugger;

public class XDebuggerManager {
}
