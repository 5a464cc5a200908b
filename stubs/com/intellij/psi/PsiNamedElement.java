// Stand-in for the host platform's com.intellij.psi.PsiNamedElement.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

/** An element with a name that can be changed. */
public interface PsiNamedElement extends PsiElement {
  PsiNamedElement[] EMPTY_ARRAY = new PsiNamedElement[0];

  String getName();

  PsiElement setName(String name) throws IncorrectOperationException;
}
