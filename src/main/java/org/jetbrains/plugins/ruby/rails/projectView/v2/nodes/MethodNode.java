/*
 * Shows a Ruby method as a childless leaf, keyed by the method and a location mark that the caller
 * gives. It displays the method's name with the platform's method icon.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import java.util.List;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * A method of a class in the Rails project view: a leaf named after the method.
 */
public class MethodNode extends RailsPsiElementNode<RMethod> {
  public MethodNode(@NotNull Module module, @NotNull RMethod rMethod, @Nullable String locationMark, ViewSettings viewSettings) {
    // The mark comes from the parent; HelperNode passes its own, so each method's id carries its
    // parent's subtree mark.
    super(module, viewSettings, new NodeId<>(rMethod, locationMark));
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Method";
  }

  @Override
  protected void buildChildren(@NotNull List<? super AbstractTreeNode> nodes, @NotNull List<? super TextRange> nestedEntitiesRanges) {
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    RMethod method = extractPsiFromValue();
    // If the method's element can no longer be extracted, the previous presentation is kept.
    if (method == null) return;
    data.setPresentableText(method.getName());
    data.setIcon(AllIcons.Nodes.Method);
  }

  @NotNull
  @Override
  public SortInfo getSortInformation() {
    return SortInfo.METHOD;
  }
}
