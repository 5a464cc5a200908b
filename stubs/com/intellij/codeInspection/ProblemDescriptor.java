// Stand-in for the host platform's com.intellij.codeInspection.ProblemDescriptor.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** A problem at an element (or a span of elements) of a file. */
public interface ProblemDescriptor extends CommonProblemDescriptor {
  ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  PsiElement getPsiElement();

  PsiElement getStartElement();

  PsiElement getEndElement();

  /** The range inside the start element, or null for the whole element. */
  TextRange getTextRangeInElement();

  int getLineNumber();

  ProblemHighlightType getHighlightType();

  boolean isAfterEndOfLine();

  @Override
  LocalQuickFix[] getFixes();
}
