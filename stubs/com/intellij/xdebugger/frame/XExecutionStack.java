// Stand-in for the host platform's com.intellij.xdebugger.frame.XExecutionStack.
package com.intellij.xdebugger.frame;

public class XExecutionStack {
}
