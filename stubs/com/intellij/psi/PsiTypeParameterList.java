// Stand-in for the host platform's com.intellij.psi.PsiTypeParameterList (Java PSI).
package com.intellij.psi;

/** The type parameters of a Java declaration. */
public interface PsiTypeParameterList extends PsiElement {
}
