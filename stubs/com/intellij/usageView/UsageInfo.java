// Stand-in for the host platform's com.intellij.usageView.UsageInfo.
package com.intellij.usageView;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

/** One usage: an element and the range inside it, or a reference. */
public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];

  /**
   * The element is held directly, and the offsets are fixed numbers, so neither follows a later
   * edit or reparse; the host's UsageInfo keeps smart pointers, re-finds the element, and gives
   * null once it is gone.
   */
  private final PsiElement myElement;
  private final PsiReference myReference;
  private final int myStartInElement;
  private final int myEndInElement;
  public final boolean isNonCodeUsage;

  public UsageInfo(PsiElement element, int startOffset, int endOffset, boolean isNonCodeUsage) {
    myElement = element;
    myReference = null;
    myStartInElement = startOffset;
    myEndInElement = endOffset;
    this.isNonCodeUsage = isNonCodeUsage;
  }

  public UsageInfo(PsiElement element, boolean isNonCodeUsage) {
    this(element, 0, length(element), isNonCodeUsage);
  }

  public UsageInfo(PsiElement element) {
    this(element, false);
  }

  /** A usage through a reference: its element, at the reference's range. */
  public UsageInfo(PsiReference reference) {
    myReference = reference;
    myElement = reference.getElement();
    TextRange range = reference.getRangeInElement();
    myStartInElement = range.getStartOffset();
    myEndInElement = range.getEndOffset();
    isNonCodeUsage = false;
  }

  private static int length(PsiElement element) {
    return element == null ? 0 : element.getTextLength();
  }

  public PsiElement getElement() {
    return myElement;
  }

  public PsiReference getReference() {
    if (myReference != null) return myReference;
    return myElement == null ? null : myElement.getReference();
  }

  public int getStartOffsetInElement() {
    return myStartInElement;
  }

  public PsiFile getFile() {
    return myElement == null ? null : myElement.getContainingFile();
  }

  public boolean isValid() {
    return myElement != null && myElement.isValid();
  }

  public boolean isNonCodeUsage() {
    return isNonCodeUsage;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    UsageInfo that = (UsageInfo)o;
    return myElement == that.myElement && myStartInElement == that.myStartInElement && myEndInElement == that.myEndInElement;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(myElement) * 31 + myStartInElement;
  }
}
