// Stand-in for the host platform's com.intellij.psi.PsiFile.
package com.intellij.psi;

public interface PsiFile {
}
