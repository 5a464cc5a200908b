// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.NodeProvider.
package com.intellij.ide.util.treeView.smartTree;

public class NodeProvider {
}
