// Stand-in for the host platform's com.intellij.xdebugger.impl.XDebugSessionImpl.
package com.intellij.xdebugger.impl;

public class XDebugSessionImpl {
}
