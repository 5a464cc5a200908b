// Stand-in for the host platform's com.intellij.psi.PsiIdentifier (Java PSI).
package com.intellij.psi;

/** The name of a Java element. */
public interface PsiIdentifier extends PsiElement {
}
