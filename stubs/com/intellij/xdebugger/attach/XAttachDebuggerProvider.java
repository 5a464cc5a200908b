// Stand-in for the host platform's com.intellij.xdebugger.attach.XAttachDebuggerProvider.
package com.intellij.xdebugger.attach;

public interface XAttachDebuggerProvider {
}
