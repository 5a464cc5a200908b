// Stand-in for the host platform's com.intellij.psi.impl.ResolveScopeManager.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

/** The scopes in which names are resolved and used. */
public final class ResolveScopeManager {
  private ResolveScopeManager() {
  }

  public static GlobalSearchScope getElementResolveScope(PsiElement element) {
    return element.getResolveScope();
  }
}
