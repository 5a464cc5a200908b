// Stand-in for the host platform's com.intellij.xdebugger.impl.XDebuggerManagerImpl.
package com.intellij.xdebugger.impl;

public class XDebuggerManagerImpl {
}
