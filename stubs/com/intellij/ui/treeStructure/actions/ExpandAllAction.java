// Stand-in for the host platform's com.intellij.ui.treeStructure.actions.ExpandAllAction.
package com.intellij.ui.treeStructure.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.JTree;

/** Expands every row of a tree. */
public class ExpandAllAction extends AnAction {
  protected final JTree myTree;

  public ExpandAllAction(JTree tree) {
    super("Expand All");
    myTree = tree;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    for (int row = 0; row < myTree.getRowCount(); row++) myTree.expandRow(row);
  }
}
