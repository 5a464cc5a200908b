// Stand-in for the host platform's com.intellij.psi.PsiTypeParameterListOwner (Java PSI).
package com.intellij.psi;

/** A Java member with type parameters. */
public interface PsiTypeParameterListOwner extends PsiMember {
  boolean hasTypeParameters();

  PsiTypeParameterList getTypeParameterList();

  PsiTypeParameter[] getTypeParameters();
}
