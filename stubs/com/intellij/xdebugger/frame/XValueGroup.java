// Stand-in for the host platform's com.intellij.xdebugger.frame.XValueGroup.
package com.intellij.xdebugger.frame;

public class XValueGroup {
}
