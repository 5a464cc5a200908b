/*
 * Parses a defined? check, or else a primary expression with any operator tail that follows it.
 * With the kDEFINED keyword, the argument is either a parenthesised EXPR or a bare ARG. The whole
 * is closed as DEFINED_STATEMENT even when the argument is missing. Otherwise a PRIMARY is parsed
 * and handed, with a marker set before it, to MathTerm, which continues from that already-parsed
 * lead.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.EXPR;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PRIMARY;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * DEFINED_EXPRESSION
 * : kDEFINED ( '(' expr ')' | arg )
 * | PRIMARY
 */
public class DefinedExpression implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(final RBuilder builder) {
    // An empty argument is reported as an error, but the DEFINED_STATEMENT is still closed over
    // the keyword.
    if (builder.compare(kDEFINED)) {
      final RMarker marker = builder.mark();
      builder.match(kDEFINED);
      if (builder.compareAndEat(TokenBNF.tLPARENS)) {
        // Line breaks right after the opening parenthesis are skipped, so "defined?(" followed by
        // a newline still parses.
        builder.passEOLs();
        if (EXPR.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
          builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
        }
        builder.matchIgnoreEOL(tRPAREN);
      }
      else if (ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      return marker.done(RubyElementTypes.DEFINED_STATEMENT);
    }
    // The marker is set before PRIMARY so that MathTerm can wrap the primary as the left operand
    // of a larger expression.
    final RMarker marker = builder.mark();
    return MathTerm.parseWithLeadPRIMARY(builder, marker, PRIMARY.parse(builder));
  }
}
