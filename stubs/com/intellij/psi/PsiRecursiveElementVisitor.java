// Stand-in for the host platform's com.intellij.psi.PsiRecursiveElementVisitor.
package com.intellij.psi;

public class PsiRecursiveElementVisitor {
}
