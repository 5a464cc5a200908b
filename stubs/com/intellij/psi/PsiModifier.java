// Stand-in for the host platform's com.intellij.psi.PsiModifier.
package com.intellij.psi;

public class PsiModifier {
}
