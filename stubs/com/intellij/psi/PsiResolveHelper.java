// Stand-in for the host platform's com.intellij.psi.PsiResolveHelper (Java PSI).
package com.intellij.psi;

import com.intellij.psi.impl.source.resolve.DefaultParameterTypeInferencePolicy;

/** Java resolve helpers. */
public class PsiResolveHelper {
  /**
   * Infers the type parameters from the arguments; the stand-in host has no Java type inference, so
   * the substitutor given comes back unchanged.
   */
  public PsiSubstitutor inferTypeArguments(PsiTypeParameter[] typeParameters, PsiParameter[] parameters, PsiExpression[] arguments,
                                           PsiSubstitutor partialSubstitutor, PsiElement parent,
                                           DefaultParameterTypeInferencePolicy policy) {
    return partialSubstitutor;
  }
}
