/*
 * Edits the content of a Ruby string literal. getRangeInElement gives the span between the first
 * and last child, createFromText escapes the new content, splices it into that span and builds a
 * new element from the text, and handleContentChange swaps it in only if it is still a string
 * literal.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RStringLiteralBase;

public class RStringLiteralManipulator extends AbstractElementManipulator<RStringLiteralBase> {
  public static RPsiElement createFromText(@NotNull RPsiElement st, @NotNull TextRange range, String newContent) {
    final String oldText = st.getText();
    // Slashes are escaped, then the last character of the closing delimiter, so the new content
    // cannot end the literal early; with closing quote ' the content it's becomes it\'s.
    newContent = StringUtil.escapeSlashes(newContent);
    PsiElement last = st.getLastChild();
    newContent = StringUtil.escapeChar(newContent, last.getText().charAt(last.getTextLength() - 1));
    // Range offsets are relative to the element's own text.
    final String newText = oldText.substring(0, range.getStartOffset()) + newContent + oldText.substring(range.getEndOffset());
    return RubyElementFactory.createElementFromText(st, newText);
  }

  @Override
  public RStringLiteralBase handleContentChange(@NotNull RStringLiteralBase st,
                                                @NotNull TextRange range,
                                                String newContent) throws IncorrectOperationException {
    RPsiElement newSt = createFromText(st, range, newContent);
    // If the rebuilt text is no longer a string literal, the original is kept.
    if (newSt instanceof RStringLiteralBase) {
      return (RStringLiteralBase)st.replace(newSt);
    } else {
      return st;
    }
  }

  @Override
  @NotNull
  public TextRange getRangeInElement(@NotNull RStringLiteralBase element) {
    // For 'abc', first and last child are one character each and the length is 5, giving range 1
    // to 4 over abc.
    int startOffset = element.getFirstChild().getTextLength();
    int endOffset = element.getLastChild().getTextLength();
    return new TextRange(startOffset, element.getTextLength() - endOffset);
  }
}
