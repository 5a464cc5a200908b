// Stand-in for the host platform's com.intellij.ui.treeStructure.Tree.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/** A tree. */
public class Tree extends JTree {
  public Tree() {
    this(new DefaultTreeModel(new DefaultMutableTreeNode()));
  }

  public Tree(TreeModel model) {
    super(model);
  }

  public Tree(TreeNode root) {
    this(new DefaultTreeModel(root));
  }

  public boolean isEmpty() {
    return getModel().getRoot() == null || getModel().getChildCount(getModel().getRoot()) == 0 && !isRootVisible();
  }
}
