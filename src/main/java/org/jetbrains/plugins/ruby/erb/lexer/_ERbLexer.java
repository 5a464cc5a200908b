/*
 * Runs _ERbFlexLexer through FlexAdapter and merges adjacent TEMPLATE_CHARACTERS_IN_RHTML tokens
 * into one; it serves as the outer lexer inside _ERbRubyLexer.
 */
package org.jetbrains.plugins.ruby.erb.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.TokenSet;

import java.io.Reader;

import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;

public class _ERbLexer extends MergingLexerAdapter {

  private static final TokenSet TOKENS_TO_MERGE = TokenSet.create(ERbTokenTypes.TEMPLATE_CHARACTERS_IN_RHTML);

  public _ERbLexer() {
    super(new FlexAdapter(new _ERbFlexLexer((Reader)null)), TOKENS_TO_MERGE);
  }
}
