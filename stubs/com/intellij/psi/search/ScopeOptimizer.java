// Stand-in for the host platform's com.intellij.psi.search.ScopeOptimizer.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

/** Narrows where the uses of an element are searched ("useScopeOptimizer"). */
public interface ScopeOptimizer {
  default GlobalSearchScope getScopeToExclude(PsiElement element) {
    return null;
  }

  default SearchScope getRestrictedUseScope(PsiElement element) {
    return null;
  }
}
