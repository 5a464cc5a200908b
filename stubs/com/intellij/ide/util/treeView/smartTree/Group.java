// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.Group.
package com.intellij.ide.util.treeView.smartTree;

import com.intellij.navigation.ItemPresentation;

import java.util.Collection;

/** A group node that a grouper puts over some children. */
public interface Group {
  ItemPresentation getPresentation();

  Collection<TreeElement> getChildren();
}
