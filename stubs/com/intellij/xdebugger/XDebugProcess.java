// Stand-in for the host platform's com.intellij.xdebugger.XDebugProcess.
package com.intellij.xdebugger;

public class XDebugProcess {
}
