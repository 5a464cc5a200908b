// Stand-in for the host platform's com.intellij.psi.PsiParameterList (Java PSI).
package com.intellij.psi;

/** The parameters of a Java method. */
public interface PsiParameterList extends PsiElement {
  PsiParameter[] getParameters();

  int getParameterIndex(PsiParameter parameter);

  int getParametersCount();
}
