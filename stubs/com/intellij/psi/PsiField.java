// Stand-in for the host platform's com.intellij.psi.PsiField.
package com.intellij.psi;

public class PsiField {
}
