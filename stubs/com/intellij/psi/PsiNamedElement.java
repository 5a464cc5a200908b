// Stand-in for the host platform's com.intellij.psi.PsiNamedElement.
package com.intellij.psi;

public interface PsiNamedElement {
}
