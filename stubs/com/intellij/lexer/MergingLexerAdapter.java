// Stand-in for the host platform's com.intellij.lexer.MergingLexerAdapter.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Joins each run of equal tokens whose type is in the given set into one token.
 */
public class MergingLexerAdapter extends MergingLexerAdapterBase {
  private final MergeFunction myMergeFunction;

  public MergingLexerAdapter(Lexer original, TokenSet tokensToMerge) {
    super(original);
    myMergeFunction = (type, lexer) -> {
      if (tokensToMerge.contains(type)) {
        while (lexer.getTokenType() == type) {
          lexer.advance();
        }
      }
      return type;
    };
  }

  @Override
  public MergeFunction getMergeFunction() {
    return myMergeFunction;
  }
}
