// Stand-in for the host platform's com.intellij.psi.PsiWhiteSpace.
package com.intellij.psi;

/** Whitespace between tokens. */
public interface PsiWhiteSpace extends PsiElement {
}
