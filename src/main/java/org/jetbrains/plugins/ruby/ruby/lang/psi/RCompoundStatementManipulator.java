/*
 * Edits a compound statement in place by rewriting its text, with the whole element as the
 * editable range.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementImpl;

public class RCompoundStatementManipulator extends AbstractElementManipulator<RCompoundStatementImpl> {
  @Override
  public RCompoundStatementImpl handleContentChange(@NotNull final RCompoundStatementImpl element, final String newContent) throws IncorrectOperationException {
    // Uses the full range, so the new content replaces all of the element's text.
    return handleContentChange(element, getRangeInElement(element), newContent);
  }

  @Override
  @NotNull
  public TextRange getRangeInElement(@NotNull final RCompoundStatementImpl element) {
    // The range spans every character, for example 0 to 12 for a 12-character element.
    return new TextRange(0, element.getTextLength());
  }

  @Override
  public RCompoundStatementImpl handleContentChange(@NotNull final RCompoundStatementImpl element, @NotNull final TextRange range, final String newContent) throws IncorrectOperationException {
    // Unlike the call manipulator, the element is updated and returned itself rather than swapped
    // for a newly built one.
    final String newText = range.replace(element.getText(), newContent);
    element.updateText(newText);
    return element;
  }

}
