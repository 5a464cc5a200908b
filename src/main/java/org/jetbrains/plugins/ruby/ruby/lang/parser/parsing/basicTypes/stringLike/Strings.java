/*
 * Parses one or more adjacent string literals. The first literal goes through StringParsingUtil.
 * When it is an X_STRING, or no double- or single-quoted beginning follows it, the outer marker is
 * dropped and that literal's type is returned alone. Otherwise each following quoted literal is
 * parsed and all of them are wrapped in one STRINGS node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * strings : string+
 * <p/>
 * One string literal (STRING, NI_STRING or X_STRING), or STRINGS around literals written side by
 * side, which Ruby joins into one.
 */
public class Strings implements RubyTokenTypes {
  /**
   * Passed to StringParsingUtil as the tokens that end a literal.
   */
  private static final TokenSet tSTRING_ENDS = TokenSet.create(tSTRING_END);
  private static final TokenSet tSTRING_AND_BEGINNINGS = TokenSet.create(tDOUBLE_QUOTED_STRING_BEG, tSINGLE_QUOTED_STRING_BEG);

  @NotNull
  public static IElementType parse(final RBuilder builder) {
    if (!builder.compare(TokenBNF.tSTRINGS_BEGINNINGS)) {
      return RubyElementTypes.EMPTY_INPUT;
    }
    final RMarker marker = builder.mark();
    final IElementType first = parseString(builder);
    // An X_STRING is never joined with the literals after it, so a backtick command followed by
    // 'x' returns X_STRING and leaves the quoted literal unparsed here.
    if (first == RubyElementTypes.X_STRING || !builder.compare(tSTRING_AND_BEGINNINGS)) {
      marker.drop();
      return first;
    }
    while (builder.compare(tSTRING_AND_BEGINNINGS)) {
      parseString(builder);
    }
    return marker.done(RubyElementTypes.STRINGS);
  }

  @NotNull
  private static IElementType parseString(final RBuilder builder) {
    return StringParsingUtil.parse(builder, tSTRING_ENDS, TokenBNF.tSTRING_TOKENS);
  }
}
