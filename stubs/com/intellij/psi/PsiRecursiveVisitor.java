// Stand-in for the host platform's com.intellij.psi.PsiRecursiveVisitor.
package com.intellij.psi;

public interface PsiRecursiveVisitor {
}
