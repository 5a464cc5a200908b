// Stand-in for the host platform's com.intellij.codeInsight.codeFragment.CodeFragmentUtil.
package com.intellij.codeInsight.codeFragment;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** Places elements against a selected range of offsets. */
public class CodeFragmentUtil {
  /** Before when it ends at or before the start, after when it starts at or after the end, else inside. */
  public static Position getPosition(PsiElement element, int startOffset, int endOffset) {
    TextRange range = element.getTextRange();
    int start = range.getStartOffset();
    int end = range.getEndOffset();
    if (end <= startOffset) return Position.BEFORE;
    if (start >= endOffset) return Position.AFTER;
    return Position.INSIDE;
  }

  /** Whether the element lies wholly inside the range. */
  public static boolean elementFit(PsiElement element, int start, int end) {
    if (element == null) return false;
    TextRange range = element.getTextRange();
    return start <= range.getStartOffset() && range.getEndOffset() <= end;
  }
}
