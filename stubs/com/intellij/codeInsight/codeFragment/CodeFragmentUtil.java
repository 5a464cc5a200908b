// Stand-in for the host platform's com.intellij.codeInsight.codeFragment.CodeFragmentUtil.
package com.intellij.codeInsight.codeFragment;

import com.intellij.codeInsight.HostCalls;
import com.intellij.psi.PsiElement;

/** Places elements against a selected range of offsets. */
public class CodeFragmentUtil {
  /** Before when it ends at or before the start, after when it starts at or after the end, else inside. */
  public static Position getPosition(PsiElement element, int startOffset, int endOffset) {
    Object range = HostCalls.call(element, "getTextRange");
    int start = (Integer)HostCalls.call(range, "getStartOffset");
    int end = (Integer)HostCalls.call(range, "getEndOffset");
    if (end <= startOffset) return Position.BEFORE;
    if (start >= endOffset) return Position.AFTER;
    return Position.INSIDE;
  }

  /** Whether the element lies wholly inside the range. */
  public static boolean elementFit(PsiElement element, int start, int end) {
    if (element == null) return false;
    Object range = HostCalls.call(element, "getTextRange");
    return start <= (Integer)HostCalls.call(range, "getStartOffset") && (Integer)HostCalls.call(range, "getEndOffset") <= end;
  }
}
