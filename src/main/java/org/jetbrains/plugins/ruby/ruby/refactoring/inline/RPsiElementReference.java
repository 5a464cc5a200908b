/*
 * A reference that points at one element and resolves to that same element; the inline handler
 * wraps each replaced expression in it for its cleanup pass. The range is worked out once in the
 * constructor, so later edits to the element do not move it. Rename and rebind change nothing and
 * return null.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.inline;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

class RPsiElementReference implements PsiReference {
  private final PsiElement myElement;
  private final TextRange myTextRange;

  RPsiElementReference(PsiElement element) {
    myElement = element;
    // The range starts at the element's text offset measured from
    // RubyPsiUtil.getOriginalTextOffset and runs to the end of the element's text.
    int relativeStartOffset = myElement.getTextOffset() - RubyPsiUtil.getOriginalTextOffset(myElement);
    myTextRange = new TextRange(relativeStartOffset, myElement.getTextLength());
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    return myTextRange;
  }

  @Override
  public PsiElement resolve() {
    return myElement;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    // The text is read from the element on every call, so it reflects the element's current text
    // sliced by the fixed range.
    return myTextRange.substring(myElement.getText());
  }

  @Nullable
  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    return null;
  }

  @Nullable
  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    return null;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Compares by identity, so only this exact element instance matches, not an equal copy.
    return element == myElement;
  }

  @Override
  public boolean isSoft() {
    return false;
  }
}
