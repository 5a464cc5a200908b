// Stand-in for the host platform's com.intellij.psi.PsiMethod.
package com.intellij.psi;

public interface PsiMethod {
}
