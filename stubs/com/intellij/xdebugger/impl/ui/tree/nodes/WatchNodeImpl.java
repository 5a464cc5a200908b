// Stand-in for the host platform's com.intellij.xdebugger.impl.ui.tree.nodes.WatchNodeImpl.
package com.intellij.xdebugger.impl.ui.tree.nodes;

public class WatchNodeImpl {
}
