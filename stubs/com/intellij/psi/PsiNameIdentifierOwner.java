// Stand-in for the host platform's com.intellij.psi.PsiNameIdentifierOwner.
package com.intellij.psi;

/** A named element whose name is written in one of its children. */
public interface PsiNameIdentifierOwner extends PsiNamedElement {
  PsiElement getNameIdentifier();

  default PsiElement getIdentifyingElement() {
    return getNameIdentifier();
  }
}
