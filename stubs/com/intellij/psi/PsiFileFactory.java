// Stand-in for the host platform's com.intellij.psi.PsiFileFactory.
package com.intellij.psi;

public class PsiFileFactory {
}
