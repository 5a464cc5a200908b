// Stand-in for the host platform's com.intellij.xdebugger.XDebugSessionListener.
package com.intellij.xdebugger;

public class XDebugSessionListener {
}
