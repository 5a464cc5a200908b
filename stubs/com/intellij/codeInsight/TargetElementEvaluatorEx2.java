// Stand-in for the host platform's com.intellij.codeInsight.TargetElementEvaluatorEx2.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ThreeState;

import java.util.Collection;

/** A language's rules for the element that an action at the caret works on. */
public abstract class TargetElementEvaluatorEx2 {
  /** The named element that the leaf at the caret names, or null for the default rule. */
  public PsiElement getNamedElement(PsiElement element) {
    return null;
  }

  public boolean isAcceptableNamedParent(PsiElement parent) {
    return true;
  }

  public PsiElement getElementByReference(PsiReference ref, int flags) {
    return null;
  }

  public boolean includeSelfInGotoImplementation(PsiElement element) {
    return true;
  }

  public Collection<PsiElement> getTargetCandidates(PsiReference reference) {
    return null;
  }

  /** UNSURE lets the default rule decide. */
  public ThreeState isAcceptableReferencedElement(PsiElement element, PsiElement referenceOrReferencedElement) {
    return ThreeState.UNSURE;
  }
}
