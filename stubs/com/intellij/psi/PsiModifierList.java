// Stand-in for the host platform's com.intellij.psi.PsiModifierList (Java PSI).
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

/** The modifiers and annotations of a Java element. */
public interface PsiModifierList extends PsiElement {
  boolean hasModifierProperty(String name);

  boolean hasExplicitModifier(String name);

  void setModifierProperty(String name, boolean value) throws IncorrectOperationException;

  void checkSetModifierProperty(String name, boolean value) throws IncorrectOperationException;

  PsiAnnotation[] getAnnotations();

  PsiAnnotation[] getApplicableAnnotations();

  PsiAnnotation findAnnotation(String qualifiedName);

  PsiAnnotation addAnnotation(String qualifiedName);
}
