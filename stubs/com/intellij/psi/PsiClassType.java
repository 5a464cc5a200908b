// Stand-in for the host platform's com.intellij.psi.PsiClassType.
package com.intellij.psi;

public class PsiClassType {
}
