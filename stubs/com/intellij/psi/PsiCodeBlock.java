// Stand-in for the host platform's com.intellij.psi.PsiCodeBlock (Java PSI).
package com.intellij.psi;

/** A Java block of statements. */
public interface PsiCodeBlock extends PsiElement {
}
