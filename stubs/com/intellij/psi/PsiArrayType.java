// Stand-in for the host platform's com.intellij.psi.PsiArrayType.
package com.intellij.psi;

public class PsiArrayType {
}
