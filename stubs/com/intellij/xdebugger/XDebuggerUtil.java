// Stand-in for the host platform's com.intellij.xdebugger.XDebuggerUtil.
package com.intellij.xdebugger;

public class XDebuggerUtil {
}
