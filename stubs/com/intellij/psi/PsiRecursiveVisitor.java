// Stand-in for the host platform's com.intellij.psi.PsiRecursiveVisitor.
package com.intellij.psi;

/** Marks a visitor that goes into the children of what it visits. */
public interface PsiRecursiveVisitor {
}
