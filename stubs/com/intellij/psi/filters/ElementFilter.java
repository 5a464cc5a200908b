// Stand-in for the host platform's com.intellij.psi.filters.ElementFilter.
package com.intellij.psi.filters;

import com.intellij.psi.PsiElement;

/** A test on an element at a place (used by completion). */
public interface ElementFilter {
  boolean isAcceptable(Object element, PsiElement context);

  boolean isClassAcceptable(Class hintClass);
}
