// Stand-in for the host platform's com.intellij.psi.PsiClass (Java PSI).
package com.intellij.psi;

/** A Java class. */
public interface PsiClass extends PsiNameIdentifierOwner, PsiDocCommentOwner, PsiTypeParameterListOwner {
  PsiClass[] EMPTY_ARRAY = new PsiClass[0];

  String getQualifiedName();

  boolean isInterface();

  boolean isEnum();

  PsiClass[] getSupers();

  PsiClass getSuperClass();

  PsiClass[] getInterfaces();

  PsiMethod[] getMethods();

  PsiMethod[] getAllMethods();

  PsiMethod[] getConstructors();

  PsiField[] getFields();

  PsiMethod[] findMethodsByName(String name, boolean checkBases);

  PsiClass[] getInnerClasses();

  @Override
  String getName();
}
