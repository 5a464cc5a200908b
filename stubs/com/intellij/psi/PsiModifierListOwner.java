// Stand-in for the host platform's com.intellij.psi.PsiModifierListOwner (Java PSI).
package com.intellij.psi;

/** A Java element with modifiers. */
public interface PsiModifierListOwner extends PsiElement {
  PsiModifierList getModifierList();

  boolean hasModifierProperty(String name);
}
