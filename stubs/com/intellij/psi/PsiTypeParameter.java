// Stand-in for the host platform's com.intellij.psi.PsiTypeParameter (Java PSI).
package com.intellij.psi;

/** A type parameter of a Java class or method. */
public interface PsiTypeParameter extends PsiClass {
  PsiTypeParameter[] EMPTY_ARRAY = new PsiTypeParameter[0];
}
