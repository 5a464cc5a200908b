// Stand-in for the host platform's com.intellij.psi.PsiParameter.
package com.intellij.psi;

public class PsiParameter {
}
