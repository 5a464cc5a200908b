package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.AbstractRubyLexer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The Ruby 1.8 scanner: no labels, lambdas, "**" splats, "&." calls or %i literals, and "?c" is an
 * integer.
 */
public class _RubyLexer18 extends AbstractRubyLexer {
  public _RubyLexer18() {
    // Passing false turns off every 1.9-only token: labels, "->", "&." and "?c" strings.
    super(LanguageLevel.RUBY18, false);
  }
}
