// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.Filter.
package com.intellij.ide.util.treeView.smartTree;

/** Hides the nodes of a structure tree that it does not accept (or, when reverted, those it accepts). */
public interface Filter extends TreeAction {
  Filter[] EMPTY_ARRAY = new Filter[0];

  boolean isVisible(TreeElement treeNode);

  boolean isReverted();
}
