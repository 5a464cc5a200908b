// Stand-in for the host platform's com.intellij.xdebugger.attach.XAttachDebugger.
package com.intellij.xdebugger.attach;

public class XAttachDebugger {
}
