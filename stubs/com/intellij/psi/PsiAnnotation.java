// Stand-in for the host platform's com.intellij.psi.PsiAnnotation.
package com.intellij.psi;

public class PsiAnnotation {
}
