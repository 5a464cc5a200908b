// Stand-in for the host platform's com.intellij.xdebugger.frame.XCompositeNode.
package com.intellij.xdebugger.frame;

public class XCompositeNode {
}
