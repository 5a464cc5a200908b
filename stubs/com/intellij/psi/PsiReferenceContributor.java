// Stand-in for the host platform's com.intellij.psi.PsiReferenceContributor.
package com.intellij.psi;

public class PsiReferenceContributor {
}
