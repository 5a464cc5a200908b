/*
 * Shows a helper module as a node whose children are its methods. buildChildren turns each RMethod
 * among the module's structure elements into a MethodNode and records that method's text range.
 * updateImpl shows the module name with the module icon.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

/**
 * The helper module of a controller, under the controller's node, with its methods as children.
 */
public class HelperNode extends RailsPsiElementNode<RModule> {
  public HelperNode(@NotNull Module module, @NotNull RModule helper, ViewSettings viewSettings) {
    // The mark is fixed to "CONTROLLERS_SUBTREE", and the child MethodNodes inherit it through
    // getLocationRootMark.
    super(module, viewSettings, new NodeId<>(helper, "CONTROLLERS_SUBTREE"));
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Helper";
  }

  @Override
  protected void buildChildren(@NotNull List<? super AbstractTreeNode> nodes, @NotNull List<? super TextRange> nestedEntitiesRanges) {
    final RModule helper = extractNotNullPsiFromValue();
    // Only elements of type RMethod are kept, so other structure elements such as constants are
    // skipped; a helper with two defs and one constant gets two MethodNodes.
    for (RMethod method : RContainerUtil.selectElementsByType(helper.getStructureElements(), RMethod.class)) {
      nodes.add(new MethodNode(getModule(), method, getLocationRootMark(), getSettings()));
      // A range is added for every node, so the two lists grow in step, one entry each per method.
      nestedEntitiesRanges.add(method.getTextRange());
    }
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    final RModule helper = extractPsiFromValue();
    // If the module's element can no longer be extracted, the previous presentation is left as it
    // was.
    if (helper == null) return;
    data.setPresentableText(helper.getName());
    data.setIcon(RubyIcons.Ruby.Nodes.Module);
  }

  @NotNull
  @Override
  public SortInfo getSortInformation() {
    return SortInfo.HELPER;
  }
}
