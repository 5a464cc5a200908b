// Stand-in for the host platform's com.intellij.psi.PsiElementFactory.
package com.intellij.psi;

public class PsiElementFactory {
}
