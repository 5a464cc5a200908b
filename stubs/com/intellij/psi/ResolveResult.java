// Stand-in for the host platform's com.intellij.psi.ResolveResult.
package com.intellij.psi;

/** One element that a reference resolves to. */
public interface ResolveResult {
  ResolveResult[] EMPTY_ARRAY = new ResolveResult[0];

  PsiElement getElement();

  boolean isValidResult();
}
