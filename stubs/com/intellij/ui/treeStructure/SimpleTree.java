// Stand-in for the host platform's com.intellij.ui.treeStructure.SimpleTree.
package com.intellij.ui.treeStructure;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** A tree whose nodes hold {@link SimpleNode}s. */
public class SimpleTree extends Tree {
  public SimpleTree() {
  }

  public SimpleTree(TreeModel model) {
    super(model);
  }

  /** The simple node at the end of the path, or null. */
  public SimpleNode getNodeFor(TreePath path) {
    if (path == null) return null;
    Object last = path.getLastPathComponent();
    Object value = last instanceof DefaultMutableTreeNode node ? node.getUserObject() : last;
    return value instanceof SimpleNode simple ? simple : null;
  }

  public SimpleNode getSelectedNode() {
    return getNodeFor(getSelectionPath());
  }
}
