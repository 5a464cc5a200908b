// Stand-in for the host platform's com.intellij.xdebugger.attach.XAttachHost.
package com.intellij.xdebugger.attach;

public class XAttachHost {
}
