// Stand-in for the host platform's com.intellij.psi.PsiElementResolveResult.
package com.intellij.psi;

public class PsiElementResolveResult {
}
