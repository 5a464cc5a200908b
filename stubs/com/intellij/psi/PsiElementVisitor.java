// Stand-in for the host platform's com.intellij.psi.PsiElementVisitor.
package com.intellij.psi;

public class PsiElementVisitor {
}
