/*
 * Method node for a controller action, shown with an "Action" name prefix, the action icon and
 * ACTION sort info. Unlike other method nodes, it has children: one ViewNode per view file that
 * the subclass's getViews returns for the action method.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * Abstract of ActionNode
 */
public abstract class ActionNode extends MethodNode {

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Action";
  }

  /**
   * Subclasses decide which view files belong to the given action method.
   */
  protected abstract List<VirtualFile> getViews(RMethod rMethod);

  @Override
  protected void buildChildren(@NotNull List<? super AbstractTreeNode> children, @NotNull List<? super TextRange> nestedEntitiesRanges) {
    // Assumes the node is still valid when children are built.
    RMethod rActionMethod = extractPsiFromValue();
    assert rActionMethod != null;
    Module module = getModule();
    // Views are computed inside runSafeReadActionOrCancel and added in the returned order. No
    // nested ranges are recorded, since views live in other files.
    final List<VirtualFile> viewFileList = RailsNodeDescriptor.runSafeReadActionOrCancel(() -> getViews(rActionMethod));
    for (VirtualFile viewFile : viewFileList) {
      children.add(new ViewNode(module, viewFile, getSettings()));
    }
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    // The superclass sets the text first, then the icon is replaced.
    super.updateImpl(data);
    data.setIcon(RubyIcons.Rails.ProjectView.Action_method);
  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    RailsNodeDescriptor.SortInfo sortInformation = RailsNodeDescriptor.SortInfo.ACTION;

    return sortInformation;
  }


  public ActionNode(@NotNull Module module, @NotNull RMethod rMethod, @Nullable String locationMark, ViewSettings viewSettings) {
    super(module, rMethod, locationMark, viewSettings);
  }
}
