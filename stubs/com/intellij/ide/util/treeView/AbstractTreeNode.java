// Stand-in for the host platform's com.intellij.ide.util.treeView.AbstractTreeNode.
package com.intellij.ide.util.treeView;

public class AbstractTreeNode {
}
