// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionConfidence.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThreeState;

/** Says whether the completion list pops up by itself at a place. */
public abstract class CompletionConfidence {
  /** YES to skip the popup, NO to show it, UNSURE to ask the next one. */
  public ThreeState shouldSkipAutopopup(PsiElement contextElement, PsiFile psiFile, int offset) {
    return ThreeState.UNSURE;
  }
}
