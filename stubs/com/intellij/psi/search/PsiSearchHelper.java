// Stand-in for the host platform's com.intellij.psi.search.PsiSearchHelper.
package com.intellij.psi.search;

public class PsiSearchHelper {
}
