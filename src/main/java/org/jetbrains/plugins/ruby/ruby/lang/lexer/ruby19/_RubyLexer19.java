package org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.AbstractRubyLexer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The scanner for Ruby 1.9 and later; the language level switches on what later versions added.
 */
public class _RubyLexer19 extends AbstractRubyLexer {
  public _RubyLexer19(LanguageLevel languageLevel) {
    // The flag is always true for this scanner; only the language level varies between instances.
    super(languageLevel, true);
  }
}
