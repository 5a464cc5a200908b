// Stand-in for the host platform's com.intellij.psi.ReferenceRange.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

/** Where a reference lies in its element. */
public final class ReferenceRange {
  private ReferenceRange() {
  }

  public static boolean containsOffsetInElement(PsiReference reference, int offset) {
    TextRange range = reference.getRangeInElement();
    return range.getStartOffset() <= offset && offset <= range.getEndOffset();
  }
}
