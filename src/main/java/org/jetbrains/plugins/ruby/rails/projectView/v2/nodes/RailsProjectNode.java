/*
 * Root project-view node that lists one RailsModuleNode for each module RailsUtil reports as
 * having Rails support, passing its own view settings down so every child shares them. It stays
 * expanded and reports default sorting information. Its weight and its type sort weight are both
 * read from that sorting information, so the two always agree.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.ModuleGroup;
import com.intellij.ide.projectView.impl.nodes.AbstractProjectNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;

public class RailsProjectNode extends AbstractProjectNode implements RailsNodeDescriptor {
  public RailsProjectNode(@NotNull Project project, ViewSettings viewSettings) {
    super(project, project, viewSettings);
  }

  @Override
  public @NotNull Collection<? extends AbstractTreeNode> getChildren() {
    // The project is a precondition; with assertions disabled, a null project is passed on to
    // RailsUtil unchecked.
    assert myProject != null;
    final Module[] modules = RailsUtil.getAllModulesWithRailsSupport(myProject);
    final List<AbstractTreeNode> result = new ArrayList<>();
    for (final Module module : modules) {
      // Children follow the order of the modules array, and this method does no grouping by module
      // group.
      result.add(new RailsModuleNode(module, getSettings()));
    }
    return result;
  }

  @Override
  public boolean isAlwaysExpand() {
    return true;
  }

  @Override
  protected @NotNull AbstractTreeNode createModuleGroup(final @NotNull Module module)
          throws InstantiationException {
    // Module and group nodes are built reflectively through createTreeNode with this same class,
    // which is why InstantiationException is declared.
    return createTreeNode(RailsProjectNode.class, getProject(), module, getSettings());
  }

  @Override
  protected @NotNull AbstractTreeNode createModuleGroupNode(final @NotNull ModuleGroup moduleGroup)
          throws InstantiationException {
    return createTreeNode(RailsProjectNode.class, getProject(), moduleGroup, getSettings());
  }

  @Override
  public @Nullable @NonNls Condition<AnAction> getPreselectNewActionCondition() {
    return null;
  }

  @Override
  public @NotNull SortInfo getSortInformation() {
    return SortInfo.DEFAULT_NODE;
  }

  @Override
  public boolean canDelete() {
    return true;
  }

  @Override
  public int getWeight() {
    return getSortInformation().getWeight();
  }

  @Override
  public int getTypeSortWeight(boolean sortByType) {
    return getSortInformation().getTypeSortWeight(sortByType);
  }
}
