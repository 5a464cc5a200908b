// Stand-in for the host platform's com.intellij.psi.PsiPolyVariantReference.
package com.intellij.psi;

public interface PsiPolyVariantReference {
}
