// Stand-in for the host platform's com.intellij.xdebugger.frame.XValueNode.
package com.intellij.xdebugger.frame;

public class XValueNode {
}
