// Stand-in for the host platform's com.intellij.xdebugger.frame.XInlineDebuggerDataCallback.
package com.intellij.xdebugger.frame;

public class XInlineDebuggerDataCallback {
}
