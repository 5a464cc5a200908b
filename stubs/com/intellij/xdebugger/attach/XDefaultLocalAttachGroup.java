// Stand-in for the host platform's com.intellij.xdebugger.attach.XDefaultLocalAttachGroup.
package com.intellij.xdebugger.attach;

public class XDefaultLocalAttachGroup {
}
