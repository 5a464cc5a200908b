// Stand-in for the host platform's com.intellij.ide.util.treeView.NodeDescriptor.
package com.intellij.ide.util.treeView;

public class NodeDescriptor {
}
