// Stand-in for the host platform's com.intellij.psi.PsiWhiteSpace.
package com.intellij.psi;

public interface PsiWhiteSpace {
}
