// Stand-in for the host platform's com.intellij.psi.PsiPackage (Java PSI).
package com.intellij.psi;

/** A Java package. */
public interface PsiPackage extends PsiNamedElement {
  String getQualifiedName();

  PsiClass[] getClasses();

  PsiPackage[] getSubPackages();

  PsiPackage getParentPackage();
}
