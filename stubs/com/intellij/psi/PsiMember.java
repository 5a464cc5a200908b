// Stand-in for the host platform's com.intellij.psi.PsiMember (Java PSI).
package com.intellij.psi;

/** A member of a Java class. */
public interface PsiMember extends PsiModifierListOwner, NavigatablePsiElement {
  PsiClass getContainingClass();
}
