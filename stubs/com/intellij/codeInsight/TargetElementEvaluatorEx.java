// Stand-in for the host platform's com.intellij.codeInsight.TargetElementEvaluatorEx.
package com.intellij.codeInsight;

import com.intellij.psi.PsiFile;

/** Says which characters belong to an identifier when the target element is looked up. */
public interface TargetElementEvaluatorEx {
  boolean isIdentifierPart(PsiFile file, CharSequence text, int offset);
}
