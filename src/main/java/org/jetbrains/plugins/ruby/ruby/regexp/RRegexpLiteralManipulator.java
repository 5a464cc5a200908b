/*
 * Rebuilds a regexp literal after part of its text is edited: it splices the slash-escaped new
 * content into the old text, re-parses the result in the same file, and swaps the new literal into
 * the tree. If the re-parsed text no longer forms a regexp literal, the original element is kept.
 */
package org.jetbrains.plugins.ruby.ruby.regexp;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;

/**
 * Replaces a range of a regexp literal's text with new content, escaping slashes,
 * and swaps in the re-parsed literal.
 */
public class RRegexpLiteralManipulator extends AbstractElementManipulator<RRegexpLiteral> {
  @Override
  public RRegexpLiteral handleContentChange(@NotNull RRegexpLiteral element,
                                            @NotNull TextRange range, String newContent)
      throws IncorrectOperationException {
    String text = element.getText();
    PsiFile file = element.getContainingFile();
    // Escaping slashes stops the new content from closing the /.../ literal early.
    newContent = StringUtil.escapeSlashes(newContent);
    // Range offsets are relative to the element's own text: for "/ab/" with range 1..3 and new
    // content "a/b", the new text is "/a\/b/".
    String newText = text.substring(0, range.getStartOffset()) + newContent + text.substring(range.getEndOffset());
    RPsiElement newElement = RubyElementFactory.createElementFromText(file, newText);
    if (newElement instanceof RRegexpLiteral) {
      return (RRegexpLiteral) element.replace(newElement);
    }

    // The re-parsed text did not form a regexp literal, so nothing is replaced.
    return element;
  }
}
