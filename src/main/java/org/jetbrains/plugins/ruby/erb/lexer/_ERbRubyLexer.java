/*
 * Binds AbstractErbRubyLexer to ERB tokens: RUBY_CODE_CHARACTERS spans are re-lexed as Ruby, and
 * everything else maps to RHTML_INJECTION_IN_RUBY.
 */
package org.jetbrains.plugins.ruby.erb.lexer;

import com.intellij.lexer.Lexer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

class _ERbRubyLexer extends AbstractErbRubyLexer {

  _ERbRubyLexer(boolean highlighting, LanguageLevel languageLevel) {
    super(highlighting, new _ERbLexer(), languageLevel, ERbTokenTypes.RUBY_CODE_CHARACTERS,
          ERbTokenTypes.RHTML_INJECTION_IN_RUBY);
  }

  protected void resetRubyLexer(@NotNull final Lexer rubyLexer,
                                @NotNull final CharSequence buffer,
                                final int startOffset,
                                final int endOffset) {
    // run the lexer over a lone ";" first so it starts the injected code at a statement boundary
    rubyLexer.start(";", 0, 1, rubyLexer.getState());
    // Draining every token leaves the lexer in its state after the semicolon.
    while (rubyLexer.getTokenType() != null) {
      rubyLexer.advance();
    }
    // That post-semicolon state becomes the initial state for the injected code.
    rubyLexer.start(buffer, startOffset, endOffset, rubyLexer.getState());
  }
}
