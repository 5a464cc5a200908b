// Stand-in for the host platform's com.intellij.ide.projectView.impl.nodes.DropTargetNode.
package com.intellij.ide.projectView.impl.nodes;

public interface DropTargetNode {
}
