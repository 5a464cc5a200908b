// Stand-in for the host platform's com.intellij.psi.PsiClass.
package com.intellij.psi;

public interface PsiClass {
}
