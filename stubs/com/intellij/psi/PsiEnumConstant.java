// Stand-in for the host platform's com.intellij.psi.PsiEnumConstant (Java PSI).
package com.intellij.psi;

/** A constant of a Java enum. */
public interface PsiEnumConstant extends PsiField {
}
