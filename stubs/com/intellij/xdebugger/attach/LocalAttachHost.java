// Stand-in for the host platform's com.intellij.xdebugger.attach.LocalAttachHost.
package com.intellij.xdebugger.attach;

public class LocalAttachHost {
}
