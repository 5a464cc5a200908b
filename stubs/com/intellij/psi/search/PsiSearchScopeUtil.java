// Stand-in for the host platform's com.intellij.psi.search.PsiSearchScopeUtil.
package com.intellij.psi.search;

public class PsiSearchScopeUtil {
}
