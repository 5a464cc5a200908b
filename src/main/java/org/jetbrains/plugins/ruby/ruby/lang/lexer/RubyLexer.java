package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.lexer.DelegateLexer;
import com.intellij.lexer.FlexAdapter;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.AbstractRubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19._RubyLexer19;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The Ruby lexer for a language level: a FlexAdapter over the 1.8 or the 1.9+ scanner.
 */
public class RubyLexer extends DelegateLexer {
  public RubyLexer(LanguageLevel languageLevel) {
    // Whole files honour the "__END__" marker.
    this(languageLevel, true);
  }

  /**
   * @param endMarkerAllowed whether "__END__" on a line of its own ends the code, as it does in a file
   *                         (not in code embedded in a template)
   */
  public RubyLexer(LanguageLevel languageLevel, boolean endMarkerAllowed) {
    super(new FlexAdapter(createScanner(languageLevel, endMarkerAllowed)));
  }

  private static AbstractRubyLexer createScanner(LanguageLevel languageLevel, boolean endMarkerAllowed) {
    // Only RUBY18 gets the 1.8 scanner; every other level, later ones included, goes to the 1.9
    // scanner with the level passed on.
    AbstractRubyLexer scanner = languageLevel == LanguageLevel.RUBY18 ? new _RubyLexer18() : new _RubyLexer19(languageLevel);
    scanner.setEndMarkerAllowed(endMarkerAllowed);
    return scanner;
  }
}
