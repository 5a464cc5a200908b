// Stand-in for the host platform's com.intellij.ide.util.treeView.smartTree.ActionPresentation.
package com.intellij.ide.util.treeView.smartTree;

import javax.swing.Icon;

/** How a tree action (a sorter, filter or grouper) shows on the structure view's toolbar. */
public interface ActionPresentation {
  String getText();

  String getDescription();

  Icon getIcon();
}
