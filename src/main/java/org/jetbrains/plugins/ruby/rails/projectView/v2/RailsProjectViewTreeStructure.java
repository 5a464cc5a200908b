/*
 * Supplies the tree model for the Rails project view, rooted at a RailsProjectNode for the given
 * project. It also marks certain node kinds as leaves, so the tree never asks them for children.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.ProjectTreeStructure;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ActionNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.DBAssociationNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.DBFieldNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.MethodNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsProjectNode;

/**
 * Project Tree Structure
 */
public class RailsProjectViewTreeStructure extends ProjectTreeStructure {

  public RailsProjectViewTreeStructure(@NotNull final Project project, final String VIEW_ID) {
    super(project, VIEW_ID);
  }

  /**
   * Because && binds tighter than ||, ActionNode is excluded only from the MethodNode clause.
   * FileNode, DBFieldNode and DBAssociationNode instances are always leaves.
   */
  @Override
  public boolean isAlwaysLeaf(@NotNull Object element) {
    // action nodes have view children, other method nodes are leaves
    return element instanceof FileNode || !(element instanceof ActionNode) && element instanceof MethodNode || element instanceof DBFieldNode ||
        element instanceof DBAssociationNode;
  }

  @Override
  protected AbstractTreeNode createRoot(@NotNull Project project, @NotNull ViewSettings settings) {
    // The root gets this structure and the project; the settings argument is not passed on.
    return new RailsProjectNode(project, this);
  }
}
