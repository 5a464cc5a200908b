// Stand-in for the host platform's com.intellij.psi.PsiSubstitutor.
package com.intellij.psi;

public class PsiSubstitutor {
}
