/*
 * Parses a run of rescue clauses, each into a RESCUE_BLOCK. It returns the type of the last
 * clause, or EMPTY_INPUT when none is found. A clause has an optional comma list of exception
 * expressions or splats, wrapped in LIST_OF_EXPRESSIONS, and an optional "=> variable" parsed as
 * LHS. THEN and a body follow, and the body stops at the next rescue, else, ensure or end. Each
 * clause opens its own scope bounded by STOPPERS and closes it before the next clause is tried.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments.LHS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * opt_rescue : (kRESCUE exc_list exc_var then compstmt)*
 * exc_list   : none | arg_value (',' arg_value)* | '*' arg
 * exc_var    : none | tASSOC lhs
 * <p/>
 * Each clause is a RESCUE_BLOCK.
 */
public class OPT_RESCUE implements RubyTokenTypes {
  private static final TokenSet STOPPERS = TokenSet.create(kRESCUE, kELSE, kENSURE, kEND);
  /**
   * These tokens mean the exception list is absent, as in a bare "rescue" or "rescue => e".
   */
  private static final TokenSet LIST_ENDS = TokenSet.orSet(TokenBNF.tTERM_TOKENS, TokenSet.create(tASSOC, kTHEN));

  private static final ParsingMethod EXCEPTION_PARSING_METHOD = new ParsingMethod() {
    @Override
    public IElementType parse(RBuilder builder) {
      if (builder.compare(tSTAR)) {
        return CALL_ARGS.parseArrayToArguments(builder);
      }
      return ARG.parse(builder);
    }
  };

  @NotNull
  public static IElementType parse(final RBuilder builder) {
    IElementType result = RubyElementTypes.EMPTY_INPUT;
    // A rescue on a later line still continues the run. Line breaks are skipped before the marker
    // is set, so each RESCUE_BLOCK starts at its keyword.
    while (builder.compareIgnoreEOL(kRESCUE)) {
      builder.passEOLs();
      final RMarker marker = builder.mark();
      builder.startScope(STOPPERS);
      builder.match(kRESCUE);

      if (!builder.compare(LIST_ENDS)) {
        final RMarker listMarker = builder.mark();
        final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
        final int count;
        // Do blocks are switched off while the exception list is parsed. The finally clause
        // restores the previous setting.
        try {
          builder.setAcceptDoBlockCall(false);
          count = ListParsingUtil.parseCommaDelimitedExpressions(builder, EXCEPTION_PARSING_METHOD, null, false);
        }
        finally {
          builder.setAcceptDoBlockCall(acceptDoBlockCall);
        }
        // When nothing parsed as an exception, the list marker is rolled back rather than closed
        // as an empty list.
        if (count == 0) {
          listMarker.rollbackTo();
        }
        else {
          listMarker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
        }
      }
      if (builder.compareAndEat(tASSOC)) {
        builder.passEOLs();
        // A "=>" with no assignable target after it is reported as expecting an identifier.
        if (LHS.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
          builder.error(ErrorMsg.expected(RubyElementTypes.IDENTIFIER));
        }
      }
      THEN.parse(builder);
      COMPSTMT.parse(builder, STOPPERS);
      builder.finishScope();
      result = marker.done(RubyElementTypes.RESCUE_BLOCK);
    }
    return result;
  }
}
