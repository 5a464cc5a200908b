/*
 * Decides whether the completion popup should open automatically as the user types in Ruby code.
 * For a comment token, it finds the caret's index inside the token. It then suppresses the popup
 * unless the text before the caret looks like a YARD tag or a YARD type list. Variable tokens get
 * an undecided answer, and everything else falls back to the platform default.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionConfidence;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ThreeState;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;

public final class RubyCompletionConfidence extends CompletionConfidence {
  private final static String EMPTY_COMMENT = "#\\s*";
  private final static Pattern YARD_TAG_PATTERN = Pattern.compile(EMPTY_COMMENT + "@?\\w*");
  private final static Pattern YARD_LEFT_SQUARE_BRACKET_PATTERN = Pattern.compile(EMPTY_COMMENT + "@[\\s\\w]*\\[([a-zA-Z]\\w*,?\\s*)*");

  @NotNull
  @Override
  public ThreeState shouldSkipAutopopup(@NotNull PsiElement contextElement, @NotNull PsiFile psiFile, int offset) {
    final ASTNode node = contextElement.getNode();

    if (node != null) {
      // Index of the character just before the caret within the token. For example, a token
      // starting at 10 with offset 13 gives 2. A negative value means the caret sits at the token
      // start.
      final int currentOffset = offset - node.getStartOffset() - 1;

      if (currentOffset < 0) {
        return ThreeState.YES;
      }

      final IElementType type = node.getElementType();
      final CharSequence text = node.getChars();

      if (TokenBNF.tCOMMENTS.contains(type) && shouldSkipAutocompletionInComments(text, currentOffset)) {
          return ThreeState.YES;
      }

      if (TokenBNF.tVARS.contains(type)) {
        return ThreeState.UNSURE;
      }
    }

    return super.shouldSkipAutopopup(contextElement, psiFile, offset);
  }

  private static boolean shouldSkipAutocompletionInComments(@NotNull CharSequence text, int currentOffset) {
    // Takes the token text up to and including the character before the caret. Both patterns must
    // match this whole prefix, not part of it.
    final CharSequence leftTokenPart = text.subSequence(0, currentOffset + 1);
    if (YARD_TAG_PATTERN.matcher(leftTokenPart).matches()) {
      return false;
    }
    if (YARD_LEFT_SQUARE_BRACKET_PATTERN.matcher(leftTokenPart).matches()) {
      return false;
    }
    return true;
  }
}
