package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.lang.cacheBuilder.DefaultWordsScanner;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Splits Ruby text into the words that the find-usages index keeps: names of identifiers,
 * constants and variables, and the words of comments and string contents.
 */
public class RubyWordsScanner extends DefaultWordsScanner {
  /**
   * Only these token types are indexed as identifiers.
   */
  private static final TokenSet IDENTIFIERS = TokenSet.create(RubyTokenTypes.tIDENTIFIER, RubyTokenTypes.tFID,
                                                              RubyTokenTypes.tCONSTANT, RubyTokenTypes.tIVAR,
                                                              RubyTokenTypes.tCVAR, RubyTokenTypes.tGVAR);

  public RubyWordsScanner() {
    // The lexer always uses the default language level, so words are split the same way whatever
    // Ruby version the project uses.
    super(new RubyLexer(LanguageLevel.DEFAULT), IDENTIFIERS, TokenBNF.tCOMMENTS, TokenBNF.tSTRING_LIKE_CONTENTS);
  }
}
