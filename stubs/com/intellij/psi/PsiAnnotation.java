// Stand-in for the host platform's com.intellij.psi.PsiAnnotation (Java PSI).
package com.intellij.psi;

/** A Java annotation. */
public interface PsiAnnotation extends PsiElement {
  PsiAnnotation[] EMPTY_ARRAY = new PsiAnnotation[0];
}
