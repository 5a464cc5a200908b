/*
 * Tree node for a PSI element that records the element's text range when constructed and asks
 * subclasses, through buildChildren, for both child nodes and the ranges those children cover.
 * Computing children stores the nested ranges. canRepresent then claims an element of the same
 * file only when it lies inside this node's range but outside every nested range, so the innermost
 * node wins. An element without children becomes a leaf because an empty child list is returned as
 * null.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

/**
 * Class designed to process correct semantic tree structure for PSI elements, i.e. element could
 * have sub elements, should be represented as leaf if it doesn't have sub elements etc.
 *
 * @see RailsNodeDescriptor
 */
abstract class RailsPsiElementNode<Element extends PsiElement>
    extends AbstractRailsPsiNodeDescriptor<Element> {
  private final @Nullable TextRange myTextRange;
  private @Nullable List<TextRange> myNestedEntitiesRanges = null;

  protected RailsPsiElementNode(
      final @NotNull Module module,
      final ViewSettings viewSettings,
      final @NotNull NodeId<Element> nodeId) {
    super(module, viewSettings, nodeId);
    // The range is captured once, so later edits to the element do not update it.
    myTextRange =
        ObjectUtils.doIfNotNull(
            extractPsiFromValue(), element -> ((PsiElement) element).getTextRange());
  }

  protected final @Nullable TextRange getTextRange() {
    return myTextRange;
  }

  @Override
  protected final @Nullable Collection<AbstractTreeNode> getChildrenImpl() {
    final List<AbstractTreeNode> result = new ArrayList<>();
    final List<TextRange> nestedEntitiesRanges = new ArrayList<>();
    // buildChildren fills both lists together inside the read action.
    RailsNodeDescriptor.runSafeReadActionOrCancel(() -> buildChildren(result, nestedEntitiesRanges));
    myNestedEntitiesRanges = nestedEntitiesRanges;
    return result.isEmpty() ? null : result;
  }

  protected abstract void buildChildren(
      @NotNull List<? super AbstractTreeNode> nodes, @NotNull List<? super TextRange> nestedEntitiesRanges);

  private @NotNull List<TextRange> getNestedEntitiesRanges() {
    // Nested ranges exist only after children were computed, so asking for them forces that
    // computation first.
    if (myNestedEntitiesRanges == null) getChildren();
    return Objects.requireNonNull(myNestedEntitiesRanges);
  }

  @Override
  public boolean canRepresent(Object element) {
    if (super.canRepresent(element)) return true;
    if (!(element instanceof PsiElement)
        || !Comparing.equal(getVirtualFile(), PsiUtilCore.getVirtualFile((PsiElement) element))) {
      return false;
    }

    // Example: this node covers 10..100 and a nested child covers 40..80; an element at 50..60 is
    // left to the child, while one at 20..30 is represented here.
    return myTextRange != null
        && myTextRange.contains(((PsiElement) element).getTextRange())
        && null
            == ContainerUtil.find(
                getNestedEntitiesRanges(),
                range -> range.contains(((PsiElement) element).getTextRange()));
  }
}
