// Stand-in for the host platform's com.intellij.xdebugger.XDebugSession.
package com.intellij.xdebugger;

public class XDebugSession {
}
