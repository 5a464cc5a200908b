// Stand-in for the host platform's com.intellij.psi.PsiReferenceContributor.
package com.intellij.psi;

/** Registers reference providers for elements of other languages ("psi.referenceContributor"). */
public abstract class PsiReferenceContributor {
  public abstract void registerReferenceProviders(PsiReferenceRegistrar registrar);
}
