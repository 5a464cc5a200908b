// Stand-in for the host platform's com.intellij.psi.PsiPrimitiveType.
package com.intellij.psi;

public class PsiPrimitiveType {
}
