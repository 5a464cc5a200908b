// Stand-in for the host platform's com.intellij.psi.PsiEnumConstant.
package com.intellij.psi;

public class PsiEnumConstant {
}
