/*
 * Wraps _ERbRubyLexer so that runs of adjacent RHTML_INJECTION_IN_RUBY tokens, the non-Ruby parts
 * of the template, come out as one merged token.
 */
package org.jetbrains.plugins.ruby.erb.lexer;

import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class ERbRubyLexer extends MergingLexerAdapter {

  private static final TokenSet TOKENS_TO_MERGE = TokenSet.create(ERbTokenTypes.RHTML_INJECTION_IN_RUBY);

  public ERbRubyLexer(boolean inHighlightingMode, LanguageLevel languageLevel) {
    super(new _ERbRubyLexer(inHighlightingMode, languageLevel), TOKENS_TO_MERGE);
  }
}
