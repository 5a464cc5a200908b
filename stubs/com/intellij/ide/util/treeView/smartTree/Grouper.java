// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.Grouper.
package com.intellij.ide.util.treeView.smartTree;

import com.intellij.ide.util.treeView.AbstractTreeNode;

import java.util.Collection;

/** Puts the children of a structure tree node into groups. */
public interface Grouper extends TreeAction {
  Grouper[] EMPTY_ARRAY = new Grouper[0];

  Collection<Group> group(AbstractTreeNode parent, Collection<TreeElement> children);
}
