// Stand-in for the host platform's com.intellij.psi.PsiClassType (Java PSI).
package com.intellij.psi;

/** The type of a Java class. */
public abstract class PsiClassType extends PsiType {
  public abstract PsiClass resolve();

  public abstract String getClassName();
}
