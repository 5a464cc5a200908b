// Stand-in for the host platform's com.intellij.ide.projectView.impl.nodes.DropTargetNode.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiFileSystemItem;

import javax.swing.tree.TreeNode;

/** A project view node that takes nodes or files dropped on it. */
public interface DropTargetNode {
  boolean canDrop(TreeNode[] sourceNodes);

  void drop(TreeNode[] sourceNodes, DataContext dataContext);

  void dropExternalFiles(PsiFileSystemItem[] sourceFileArray, DataContext dataContext);
}
