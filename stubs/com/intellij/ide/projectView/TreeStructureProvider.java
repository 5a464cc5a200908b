// Stand-in for the host platform's com.intellij.ide.projectView.TreeStructureProvider.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;

import java.util.Collection;

/** Changes the children the project view shows under a node, and answers data for selected nodes. */
public interface TreeStructureProvider {
  Collection<AbstractTreeNode> modify(AbstractTreeNode parent, Collection<AbstractTreeNode> children, ViewSettings settings);

  default Object getData(Collection<AbstractTreeNode> selected, String dataId) {
    return null;
  }
}
