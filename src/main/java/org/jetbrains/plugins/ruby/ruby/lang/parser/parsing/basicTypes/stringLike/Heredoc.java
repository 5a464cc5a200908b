/*
 * Parses a heredoc body as one string-like node, stopping at a heredoc terminator, whitespace or
 * end of line, and leaves the terminator for this method to match.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public class Heredoc implements RubyTokenTypes {

  private static final TokenSet HEREDOC_ENDS = TokenSet.orSet(TokenBNF.tHEREDOC_ENDS, TokenSet.create(tWHITE_SPACE, tEOL));

  @NotNull
  public static IElementType parse(RBuilder builder) {
    final IElementType returnValue = StringParsingUtil.parse(builder, HEREDOC_ENDS, TokenBNF.tHEREDOC_TOKENS, false);
    // The shared loop stops before the line break and indentation that come before the terminator,
    // so they are skipped here, one of each at most, before the terminator is required.
    builder.compareAndEat(tEOL);
    builder.compareAndEat(tWHITE_SPACE);
    builder.match(TokenBNF.tHEREDOC_ENDS);
    return returnValue;
  }
}
