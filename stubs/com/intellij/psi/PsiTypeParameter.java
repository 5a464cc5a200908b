// Stand-in for the host platform's com.intellij.psi.PsiTypeParameter.
package com.intellij.psi;

public class PsiTypeParameter {
}
