/*
 * Wraps the raw HAML Ruby lexer so that runs of adjacent HAML_INJECTION_IN_RUBY tokens come out as
 * one token. It also forwards indent queries to the wrapped lexer, which is the only place where
 * indent records are kept.
 */
package org.jetbrains.plugins.haml.ruby;

import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.List;

import org.jetbrains.plugins.slim.IndentInfo;
import org.jetbrains.plugins.haml.psi.HAMLTokenTypes;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class HAMLRubyLexer extends MergingLexerAdapter {
  private static final TokenSet TOKENS_TO_MERGE = TokenSet.create(HAMLTokenTypes.HAML_INJECTION_IN_RUBY);

  private final _HAMLRubyLexer my_HAMLRubyLexer;

  public HAMLRubyLexer(boolean lexForHighlighting, LanguageLevel languageLevel) {
    super(new _HAMLRubyLexer(lexForHighlighting, languageLevel), TOKENS_TO_MERGE);
    // The cast holds because the constructor passed this exact instance to super, and the typed
    // handle lets indent lookups reach the lexer that records them.
    my_HAMLRubyLexer = (_HAMLRubyLexer)getDelegate();
 }

  public int getIndent(int position) {
    return my_HAMLRubyLexer.getIndent(position);
  }

  public List<IndentInfo> getIndents() {
    return my_HAMLRubyLexer.getIndents();
  }
}
