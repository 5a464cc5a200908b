/*
 * Wraps RDocFlexLexer in a FlexAdapter and merges runs of adjacent CHARACTER tokens into one
 * token.
 */
package org.jetbrains.plugins.ruby.rdoc.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;

public class RDocLexer extends MergingLexerAdapter {
  public RDocLexer(boolean commentsAllowed, boolean leadSharpsRemoved) {
    super(new FlexAdapter(new RDocFlexLexer(commentsAllowed, leadSharpsRemoved)), CHARACTER_SET);
  }

  /**
   * Only CHARACTER is merged; adjacent tokens of any other type stay separate.
   */
  private static final TokenSet CHARACTER_SET = TokenSet.create(RDocTokenTypes.CHARACTER);
}
