// Stand-in for the host platform's com.intellij.xdebugger.frame.XStackFrame.
package com.intellij.xdebugger.frame;

public class XStackFrame {
}
