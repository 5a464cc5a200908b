// Stand-in for the host platform's com.intellij.xdebugger.attach.XLocalAttachGroup.
package com.intellij.xdebugger.attach;

public interface XLocalAttachGroup {
}
