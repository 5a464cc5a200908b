// Stand-in for the host platform's com.intellij.psi.PsiReference.
package com.intellij.psi;

public interface PsiReference {
}
