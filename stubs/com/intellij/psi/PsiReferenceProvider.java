// Stand-in for the host platform's com.intellij.psi.PsiReferenceProvider.
package com.intellij.psi;

import com.intellij.util.ProcessingContext;

/** Gives the references of the elements that its pattern accepted. */
public abstract class PsiReferenceProvider {
  public abstract PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context);
}
