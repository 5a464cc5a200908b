/*
 * PSI node for a comma-separated list of Ruby expressions that keeps the separating commas
 * consistent when the tree is edited. Deletion widens the removed range to take one neighbouring
 * comma, and insertion adds commas next to the new node. Element queries skip tokens and heredoc
 * value nodes, using the static filter getCompositeRChildren.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.tree.Factory;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.CharTable;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RListOfExpressionsImpl extends RPsiElementBaseImpl implements RListOfExpressions {

  public RListOfExpressionsImpl(ASTNode node) {
    super(node);
  }

  /**
   * Single-child deletion is routed through deleteChildRange so that it gets the same comma
   * handling.
   */
  public void deleteChildInternal(@NotNull ASTNode child) {
    PsiElement childPsi = child.getPsi();
    deleteChildRange(childPsi, childPsi);
  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    // also remove the separating comma before or after the deleted range
    if (first != null && first.getPrevSibling() != null) {
      // For example, deleting b from "a, b, c" finds the comma after a, so ", b" is removed and
      // "a, c" remains.
      PsiElement commaAbove = PsiTreeUtil.skipWhitespacesBackward(first);
      if (PsiUtilCore.getElementType(commaAbove) == RubyTokenTypes.tCOMMA) {
        super.deleteChildRange(commaAbove, last);
        return;
      }
    } else if (last != null && last.getNextSibling() != null) {
      PsiElement commaBelow = PsiTreeUtil.skipWhitespacesForward(last);
      if (PsiUtilCore.getElementType(commaBelow) == RubyTokenTypes.tCOMMA) {
        super.deleteChildRange(first, commaBelow);
        return;
      }
    }
    // When no adjacent comma is found, as in a single-element list, only the range itself is
    // removed.
    super.deleteChildRange(first, last);
  }

  @NotNull
  public List<RPsiElement> getElements() {
    return getCompositeRChildren(getChildren());
  }

  @Nullable
  public RPsiElement getFirstElement() {
    PsiElement child = getFirstChild();
    // Skips children that are not RPsiElement, as well as heredoc value nodes; the loop ends with
    // null when no child qualifies, and the cast passes the null through.
    while (child != null && (!(child instanceof RPsiElement) || (child.getNode().getElementType() == RubyElementTypes.HEREDOC_VALUE))) {
      child = child.getNextSibling();
    }
    return (RPsiElement)child;
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRListOfExpressions(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    final ASTNode addedElement = super.addInternal(first, last, anchor, before);
    ASTNode prev = addedElement.getTreePrev();
    // For example, adding x after a in "a" gives prev a; neither node is a comma, so a comma is
    // inserted after a, giving "a,x". The next neighbour is null, so nothing is added on that
    // side.
    processComma(addedElement, prev, false);
    ASTNode next = addedElement.getTreeNext();
    processComma(addedElement, next, true);
    return addedElement;
  }

  private void processComma(@NotNull ASTNode addedElement, @Nullable ASTNode anchor, Boolean before) {
    // Nothing is added at a list edge (null anchor), when the added node is itself a comma, or
    // when the neighbour already is one; a whitespace neighbour does not count as a comma, so it
    // still gets one.
    if (anchor != null && !isComma(addedElement) && !isComma(anchor)) {
      CharTable charTab = SharedImplUtil.findCharTableByTree(getNode());
      final LeafElement commaElement = Factory.createSingleLeafElement(RubyTokenTypes.tCOMMA, ",", 0, 1, charTab, getManager());
      // super.addInternal is called here so that the new comma bypasses this override and starts
      // no further comma processing.
      super.addInternal(commaElement, commaElement, anchor, before);
    }
  }

  @NotNull
  @Override
  public PsiReference[] getReferences() {
    // References come only from the reference providers registered for this element.
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }

  @NotNull
  public static List<RPsiElement> getCompositeRChildren(PsiElement[] children) {
    List<RPsiElement> composite = new ArrayList<RPsiElement>();
    // Child order is kept, and an empty array gives an empty list.
    for (PsiElement child : children) {
      IElementType type = child.getNode().getElementType();
      if (type != RubyElementTypes.HEREDOC_VALUE && child instanceof RPsiElement) {
        composite.add((RPsiElement)child);
      }
    }
   return composite;
  }

  private static boolean isComma(@NotNull ASTNode element) {
    return element.getElementType().equals(RubyTokenTypes.tCOMMA);
  }


}
