package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RStringLiteralManipulator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;

/**
 * Base of the quoted strings ("...", '...', `...`, %q(...)). Renaming one replaces its content.
 */
public class RBaseStringImpl extends RStringLiteralBase implements RBaseString {
  public RBaseStringImpl(@NotNull final ASTNode node) {
    super(node);
  }

  /**
   * Replaces the content between the delimiters with the new text (quotes in it are escaped).
   */
  @NotNull
  public PsiElement setName(@NonNls @NotNull final String newContent) throws IncorrectOperationException {
    final PsiElement beginning = getStringBeginning();
    final PsiElement ending = getStringEnding();
    // Content range inside the literal: for "abc" (length 5), start is 1 and end is 5 - 1 = 4. A
    // missing delimiter counts as length 0.
    final int start = beginning != null ? beginning.getTextLength() : 0;
    final int end = getTextLength() - (ending != null ? ending.getTextLength() : 0);
    // Math.max keeps start <= end, so the range never has a negative length.
    final RPsiElement newElement = RStringLiteralManipulator.createFromText(this, new TextRange(start, Math.max(start, end)), newContent);
    return replace(newElement);
  }

  /**
   * Renames the string, as {@link #setName(String)}.
   */
  @NotNull
  public PsiElement setName_2(@NotNull final String newContent) throws IncorrectOperationException {
    // Same as setName.
    return setName(newContent);
  }

  /**
   * True if a slash written into the content must be escaped.
   */
  protected boolean slashMustBeEscaped() {
    // Default for quoted strings; subclasses may return false.
    return true;
  }
}
