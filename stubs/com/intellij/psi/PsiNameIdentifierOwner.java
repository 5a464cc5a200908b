// Stand-in for the host platform's com.intellij.psi.PsiNameIdentifierOwner.
package com.intellij.psi;

public interface PsiNameIdentifierOwner {
}
