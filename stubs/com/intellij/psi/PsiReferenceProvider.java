// Stand-in for the host platform's com.intellij.psi.PsiReferenceProvider.
package com.intellij.psi;

public class PsiReferenceProvider {
}
