// Stand-in for the host platform's com.intellij.psi.PsiLiteralValue.
package com.intellij.psi;

public class PsiLiteralValue {
}
