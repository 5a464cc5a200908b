// Stand-in for the host platform's com.intellij.ui.treeStructure.actions.CollapseAllAction.
package com.intellij.ui.treeStructure.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.JTree;

/** Collapses every row of a tree below the root. */
public class CollapseAllAction extends AnAction {
  protected final JTree myTree;

  public CollapseAllAction(JTree tree) {
    super("Collapse All");
    myTree = tree;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    for (int row = myTree.getRowCount() - 1; row >= (myTree.isRootVisible() ? 1 : 0); row--) myTree.collapseRow(row);
  }
}
