// Stand-in for the host platform's com.intellij.psi.impl.source.tree.LazyParseablePsiElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** A lazily parsed node of the tree that is its own PSI element. */
public class LazyParseablePsiElement extends LazyParseableElement implements TreePsiElement {
  public LazyParseablePsiElement(IElementType type, CharSequence buffer) {
    super(type, buffer);
  }

  @Override
  public PsiElement[] getChildren() {
    return SharedImplUtil.getChildren(this, true);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getElementType() + ")";
  }

  /** A class method, so that it also stands for the isValid() of other interfaces such as PomTarget. */
  @Override
  public boolean isValid() {
    return TreePsiElement.super.isValid();
  }
}
