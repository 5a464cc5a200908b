// Stand-in for the host platform's com.intellij.psi.PsiTypeParameterList.
package com.intellij.psi;

public class PsiTypeParameterList {
}
