// Stand-in for the host platform's com.intellij.psi.PsiElement.
package com.intellij.psi;

public interface PsiElement {
}
