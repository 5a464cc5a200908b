// Stand-in for the host platform's com.intellij.xdebugger.frame.XSuspendContext.
package com.intellij.xdebugger.frame;

public class XSuspendContext {
}
