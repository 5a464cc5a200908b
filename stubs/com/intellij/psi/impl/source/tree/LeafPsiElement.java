// Stand-in for the host platform's com.intellij.psi.impl.source.tree.LeafPsiElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** A token of the tree that is its own PSI element. */
public class LeafPsiElement extends LeafElement implements TreePsiElement {
  public static final LeafPsiElement[] EMPTY_ARRAY = new LeafPsiElement[0];

  public LeafPsiElement(IElementType type, CharSequence text) {
    super(type, text);
  }

  @Override
  public PsiElement[] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  @Override
  public String toString() {
    return "PsiElement(" + getElementType() + ")";
  }
}
