// Stand-in for the host platform's com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl.
package com.intellij.xdebugger.impl.ui.tree.nodes;

public class XValueNodeImpl {
}
