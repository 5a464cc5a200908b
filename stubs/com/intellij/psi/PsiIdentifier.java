// Stand-in for the host platform's com.intellij.psi.PsiIdentifier.
package com.intellij.psi;

public class PsiIdentifier {
}
