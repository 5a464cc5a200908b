// Stand-in for the host platform's com.intellij.psi.PsiParameter (Java PSI).
package com.intellij.psi;

/** A parameter of a Java method. */
public interface PsiParameter extends PsiModifierListOwner, PsiNamedElement {
  PsiParameter[] EMPTY_ARRAY = new PsiParameter[0];

  PsiType getType();

  PsiTypeElement getTypeElement();

  boolean isVarArgs();

  @Override
  String getName();
}
