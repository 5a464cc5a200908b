// Stand-in for the host platform's com.intellij.ui.treeStructure.Tree.
package com.intellij.ui.treeStructure;

import com.intellij.ui.TreeUIHelper;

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
    configureUiHelper(TreeUIHelper.getInstance());
  }

  /** Installs the host's helpers on this tree (tooltips); subclasses add or replace them. */
  protected void configureUiHelper(TreeUIHelper helper) {
    helper.installToolTipHandler(this);
  }

  public Tree(TreeNode root) {
    this(new DefaultTreeModel(root));
  }

  public boolean isEmpty() {
    return getModel().getRoot() == null || getModel().getChildCount(getModel().getRoot()) == 0 && !isRootVisible();
  }
}
