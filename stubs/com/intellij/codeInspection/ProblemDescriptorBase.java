// Stand-in for the host platform's com.intellij.codeInspection.ProblemDescriptorBase.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** The plain problem: elements, range, message, highlight type and fixes as given. */
public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement myStart;
  private final PsiElement myEnd;
  private final String myMessage;
  private final LocalQuickFix[] myFixes;
  private final ProblemHighlightType myType;
  private final boolean myAfterEndOfLine;
  private final TextRange myRange;
  private final boolean myOnTheFly;
  private HintAction myHintAction;
  private int myLine = -1;

  public ProblemDescriptorBase(PsiElement start, PsiElement end, String message, LocalQuickFix[] fixes,
                               ProblemHighlightType type, boolean afterEndOfLine, TextRange rangeInElement, boolean onTheFly) {
    myStart = start;
    myEnd = end;
    myMessage = message;
    myFixes = fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes;
    myType = type == null ? ProblemHighlightType.GENERIC_ERROR_OR_WARNING : type;
    myAfterEndOfLine = afterEndOfLine;
    myRange = rangeInElement;
    myOnTheFly = onTheFly;
  }

  @Override
  public PsiElement getPsiElement() {
    // This stub always returns the start element. For a span of two different elements, the
    // platform returns their common parent instead.
    return myStart;
  }

  @Override
  public PsiElement getStartElement() {
    return myStart;
  }

  @Override
  public PsiElement getEndElement() {
    return myEnd;
  }

  @Override
  public TextRange getTextRangeInElement() {
    return myRange;
  }

  /** The problem's range in the file: the range inside the start element, or the span of its elements. */
  public TextRange getTextRange() {
    TextRange start = myStart.getTextRange();
    if (myRange != null) return myRange.shiftRight(start.getStartOffset());
    TextRange end = myEnd == null ? start : myEnd.getTextRange();
    return new TextRange(start.getStartOffset(), Math.max(start.getEndOffset(), end.getEndOffset()));
  }

  @Override
  public int getLineNumber() {
    // The line stays -1 until setLineNumber is called, which InspectionEngine does for reported
    // problems. The platform's descriptor works the line out from the document on the first call.
    return myLine;
  }

  /** Set by the runner that knows the document. */
  public void setLineNumber(int line) {
    myLine = line;
  }

  @Override
  public ProblemHighlightType getHighlightType() {
    return myType;
  }

  @Override
  public boolean isAfterEndOfLine() {
    return myAfterEndOfLine;
  }

  @Override
  public String getDescriptionTemplate() {
    return myMessage;
  }

  @Override
  public LocalQuickFix[] getFixes() {
    return myFixes;
  }

  public boolean isOnTheFly() {
    return myOnTheFly;
  }

  public void setHintAction(HintAction action) {
    myHintAction = action;
  }

  @Override
  public String toString() {
    return myMessage;
  }
}
