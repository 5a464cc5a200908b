// Stand-in for the host platform's com.intellij.psi.impl.source.tree.CompositePsiElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** An inner node of the tree that is its own PSI element. */
public abstract class CompositePsiElement extends CompositeElement implements TreePsiElement {
  protected CompositePsiElement(IElementType type) {
    super(type);
  }

  @Override
  public PsiElement[] getChildren() {
    return SharedImplUtil.getChildren(this, true);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getElementType() + ")";
  }
}
