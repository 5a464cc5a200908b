/*
 * Edits a call's text by splicing new content into a range and replacing the call with an element
 * built from the resulting text.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RCallManipulator extends AbstractElementManipulator<RCall> {
  @Override
  public RCall handleContentChange(@NotNull final RCall element, @NotNull final TextRange range, final String newContent) throws IncorrectOperationException {
    final String fullText = element.getText();
    if (fullText == null) {
      return element;
    }
    // For example, text foo(1) with range 0 to 3 and content bar gives bar(1).
    final String newReferenceText = range.replace(fullText, newContent);
    final RPsiElement rPsiElement = RubyElementFactory.createElementFromText(element, newReferenceText);
    // If the new text does not yield a call, nothing is replaced and the original element is
    // returned.
    if (rPsiElement instanceof RCall) {
      return (RCall) element.replace(rPsiElement);
    }
    return element;
  }
}
