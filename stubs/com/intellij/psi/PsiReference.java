// Stand-in for the host platform's com.intellij.psi.PsiReference.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

/** A reference from a range of an element's text to the element it names. */
public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();

  TextRange getRangeInElement();

  PsiElement resolve();

  String getCanonicalText();

  PsiElement handleElementRename(String newElementName) throws IncorrectOperationException;

  PsiElement bindToElement(PsiElement element) throws IncorrectOperationException;

  boolean isReferenceTo(PsiElement element);

  default Object[] getVariants() {
    return new Object[0];
  }

  default boolean isSoft() {
    return false;
  }

  /** The reference's range in the file. */
  default TextRange getAbsoluteRange() {
    TextRange range = getRangeInElement();
    int start = getElement().getTextRange().getStartOffset();
    return new TextRange(start + range.getStartOffset(), start + range.getEndOffset());
  }
}
