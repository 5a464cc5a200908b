// Stand-in for the host platform's com.intellij.psi.PsiResolveHelper.
package com.intellij.psi;

public class PsiResolveHelper {
}
