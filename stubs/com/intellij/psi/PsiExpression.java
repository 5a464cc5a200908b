// Stand-in for the host platform's com.intellij.psi.PsiExpression (Java PSI).
package com.intellij.psi;

/** A Java expression. */
public interface PsiExpression extends PsiElement {
}
