/*
 * Parses an operation name. parse turns a function identifier, constant or plain identifier into a
 * single-token node, and parse2 also accepts an operator token when none of those match.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public class OPERATION implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(RBuilder builder) {
    // This early check returns EMPTY_INPUT without consuming anything, so callers can try other
    // rules.
    if (!builder.compare(TokenBNF.tOPERATION)) return RubyElementTypes.EMPTY_INPUT;
    if (builder.compare(tFID)) {
      return builder.parseSingleToken(tFID, RubyElementTypes.FID);
    }
    if (builder.compare(tCONSTANT)) {
      return builder.parseSingleToken(tCONSTANT, RubyStubElementTypes.CONSTANT);
    }
    if (builder.compare(tIDENTIFIER)) {
      return builder.parseSingleToken(tIDENTIFIER, RubyElementTypes.IDENTIFIER);
    }
    return RubyElementTypes.EMPTY_INPUT;
  }

  @NotNull
  public static IElementType parse2(RBuilder builder) {
    // Unlike parse, this start check skips end-of-line tokens; if parse then finds nothing, the
    // token is tried as an operator and wrapped in an OP node.
    if (!builder.compareIgnoreEOL(TokenBNF.tOPERATION2)) {
      return RubyElementTypes.EMPTY_INPUT;
    }

    IElementType element = parse(builder);
    if (element != RubyElementTypes.EMPTY_INPUT) {
      return element;
    }

    return builder.parseSingleToken(TokenBNF.tOPS, RubyElementTypes.OP);
  }
}
