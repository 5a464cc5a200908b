// Stand-in for the host platform's com.intellij.psi.impl.source.tree.java.PsiEmptyExpressionImpl (Java PSI).
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.impl.PsiElementBase;

/** An expression with no text, no parent and no type of its own. */
public class PsiEmptyExpressionImpl extends PsiElementBase implements PsiExpression {
  public PsiType getType() {
    return null;
  }

  @Override
  public PsiElement getParent() {
    return null;
  }

  @Override
  public PsiElement[] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  @Override
  public String getText() {
    return "";
  }
}
