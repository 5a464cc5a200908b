// Stand-in for the host platform's com.intellij.psi.PsiType.
package com.intellij.psi;

public class PsiType {
}
