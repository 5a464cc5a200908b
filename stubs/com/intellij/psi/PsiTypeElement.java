// Stand-in for the host platform's com.intellij.psi.PsiTypeElement (Java PSI).
package com.intellij.psi;

/** The place where a Java type is written. */
public interface PsiTypeElement extends PsiElement {
  PsiType getType();
}
