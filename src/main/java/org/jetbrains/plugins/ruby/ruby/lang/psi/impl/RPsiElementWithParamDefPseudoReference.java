/*
 * Ruby element base class whose ordinary getReference yields nothing, while getReferenceEx can
 * supply a parameter-definition reference. A reference therefore exists only when callers ask for
 * it through getReferenceEx, either from ParamDefMatcher or from the base implementation.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatcher;

public abstract class RPsiElementWithParamDefPseudoReference extends RPsiElementBaseImpl {
  public RPsiElementWithParamDefPseudoReference(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  /**
   * Unless told to ignore them, a matching parameter definition wins; otherwise super.getReference
   * is called directly, skipping this class's null-returning override so any inherited reference
   * is still found.
   */
  public PsiReference getReferenceEx(final boolean ignoreParamDefs) {
    if (!ignoreParamDefs) {
      ParamDefReference paramDefReference = ParamDefMatcher.createParamDefReference(this, null);
      if (paramDefReference != null) { // todo  && do not resolve to goal until we have paramdef
        return paramDefReference;
      }
    }
    return super.getReference();
  }

  public PsiReference getReference() {
    return null;
  }
}
