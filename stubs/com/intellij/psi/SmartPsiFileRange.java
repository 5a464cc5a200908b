// Stand-in for the host platform's com.intellij.psi.SmartPsiFileRange.
package com.intellij.psi;

/** A pointer to a range of a file. */
public interface SmartPsiFileRange extends SmartPsiElementPointer<PsiFile> {
}
