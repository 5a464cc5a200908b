// Stand-in for the host platform's com.intellij.psi.PsiField (Java PSI).
package com.intellij.psi;

/** A field of a Java class. */
public interface PsiField extends PsiMember, PsiNamedElement {
  PsiField[] EMPTY_ARRAY = new PsiField[0];

  PsiType getType();

  @Override
  String getName();
}
