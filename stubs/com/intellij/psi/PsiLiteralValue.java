// Stand-in for the host platform's com.intellij.psi.PsiLiteralValue.
package com.intellij.psi;

/** An element that stands for a literal value. */
public interface PsiLiteralValue extends PsiElement {
  Object getValue();
}
