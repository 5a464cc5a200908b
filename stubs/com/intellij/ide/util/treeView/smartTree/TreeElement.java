// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.TreeElement.
package com.intellij.ide.util.treeView.smartTree;

import com.intellij.navigation.ItemPresentation;

/** A node of a structure tree: how it shows and its children. */
public interface TreeElement {
  TreeElement[] EMPTY_ARRAY = new TreeElement[0];

  ItemPresentation getPresentation();

  TreeElement[] getChildren();
}
