/*
 * Parses parenthesised call arguments. It tells a call's own argument list apart from a
 * parenthesis that may hold either an argument list or a grouped expression. parse dispatches on
 * the opening token, and the list paths end in parseList, which wraps items in
 * LIST_OF_EXPRESSIONS. Each list gets a fresh ListParsingMethod whose flags record which kinds of
 * item were seen and when the list must stop.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.EXPR;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.STMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs.ASSOC_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

@SuppressWarnings({"ConstantConditions"})
public class PAREN_ARGS implements RubyTokenTypes {

  /**
   * PAREN_ARGS ::= FPARENT [ ARGS ] RPAREN
   *   | PAREN_ARG ARG( list of commas ) RPAREN
   */
  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (builder.compare(tfLPAREN)) {
      return parseWithFPAREN(builder);
    }
    if (builder.compare(tLPAREN_ARG)) {
      return parseWithPAREN_ARG(builder);
    }
    // With no opening parenthesis nothing is consumed, and EMPTY_INPUT tells the caller there are
    // no arguments here.
    return RubyElementTypes.EMPTY_INPUT;
  }

  private static IElementType parseWithFPAREN(RBuilder builder) {
    builder.match(tfLPAREN);
    builder.passEOLs();
    // parseList always finishes a LIST_OF_EXPRESSIONS, so foo() still gets an empty list node.
    final IElementType result = parseList(builder, null, RubyElementTypes.EMPTY_INPUT);
    builder.matchIgnoreEOL(tRPAREN);
    return result;
  }

  public static IElementType parseList(@NotNull RBuilder builder,
                                       @Nullable RMarker listMarker,
                                       @NotNull IElementType parsedExpr) {
    if (listMarker == null) {
      listMarker = builder.mark();
    }
    // When a lead expression was already parsed, the list continues only if a comma follows;
    // otherwise the list holds just that expression. The final flag passed on is true exactly when
    // Ruby 1.8 mode is off.
    if (parsedExpr != RubyElementTypes.EMPTY_INPUT) {
      if (builder.compareIgnoreEOL(tCOMMA)) {
        ListParsingUtil.parseCommaDelimitedExpressionWithLeadExpr(builder, parsedExpr, new ListParsingMethod(), null,
                                                                  !builder.isRuby18enabled());
      }
    } else {
      ListParsingUtil.parseCommaDelimitedExpressions(builder, new ListParsingMethod(), null,
                                                     !builder.isRuby18enabled());
    }

    listMarker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
    return RubyElementTypes.LIST_OF_EXPRESSIONS;
  }

  private static IElementType parseWithPAREN_ARG(RBuilder builder) {
    final RMarker marker = builder.mark();
    builder.match(tLPAREN_ARG);
    builder.passEOLs();
    // Statement content becomes a grouped expression. That group is passed as the lead to
    // ARG.parseWithLeadPRIMARY, and the result leads a possible comma list. Arguments are
    // evaluated left to right, so the list's precede is taken before the ARG's.
    if (builder.compare(FirstLastTokensBNF.tSTMT_FIRST_TOKENS)) {
      STMT.parse(builder);
      builder.matchIgnoreEOL(tRPAREN);
      marker.done(RubyElementTypes.GROUPED_EXPRESSION);
      return parseList(builder, marker.precede(),
                       ARG.parseWithLeadPRIMARY(builder, marker.precede(), RubyElementTypes.GROUPED_EXPRESSION));
    }

    final ListParsingMethod parsingMethod = new ListParsingMethod();
    final RMarker listMarker = builder.mark();
    final int number = ListParsingUtil.parseCommaDelimitedExpressions(builder, parsingMethod, TokenBNF.tEND_PAREN);
    // Zero or one item with no splat, **, hash pair or block argument is treated as a grouped
    // expression, as in foo (). A splat, as in foo (*a), or several items make it an argument
    // list.
    if (number <= 1 && !parsingMethod.isAssocSeen() && !parsingMethod.isStarSeen() && !parsingMethod.isAmpersandSeen()) {
      listMarker.drop();
      builder.matchIgnoreEOL(tRPAREN);
      marker.done(RubyElementTypes.GROUPED_EXPRESSION);
      return parseList(builder, marker.precede(),
                       ARG.parseWithLeadPRIMARY(builder, marker.precede(), RubyElementTypes.GROUPED_EXPRESSION));
    }

    listMarker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
    builder.matchIgnoreEOL(tRPAREN);
    // The outer mark is dropped, so only the list node remains.
    marker.drop();
    return RubyElementTypes.LIST_OF_EXPRESSIONS;
  }

  // One instance is used per list. Its flags carry state across the calls ListParsingUtil makes
  // for each item, and firstCall is true only during the first call.
  private static class ListParsingMethod implements ParsingMethod {
    private boolean assocSeen;
    private boolean starSeen;
    private boolean ampersandSeen;
    private boolean blockCallSeen;

    private boolean firstCall = true;

    public boolean isAssocSeen() {
      return assocSeen;
    }

    public boolean isStarSeen() {
      return starSeen;
    }

    public boolean isAmpersandSeen() {
      return ampersandSeen;
    }

    @NotNull
    public IElementType parse(RBuilder builder) {
      try {
        // A command argument or a block argument ends the list, so every later call returns
        // EMPTY_INPUT.
        if (blockCallSeen) {
          return RubyElementTypes.EMPTY_INPUT;
        }
        if (ampersandSeen) {
          return RubyElementTypes.EMPTY_INPUT;
        }
        if (builder.compare(tAMPER)) {
          ampersandSeen = true;
          return CALL_ARGS.parseBlockToArg(builder);
        }
        // "foo(...)" forwards the arguments of a "def m(...)" (2.7); "foo(...x)" is a range
        if (builder.compare(TokenBNF.tARGS_FORWARD) && !builder.getCurrentLanguageLevel().isLessThan(LanguageLevel.RUBY27)) {
          // The forwarding token becomes ARRAY_TO_ARGS only when ) follows at once; otherwise the
          // rollback leaves it to expression parsing.
          final RMarker marker = builder.mark();
          builder.advanceLexer();
          if (builder.compare(tRPAREN)) {
            return marker.done(RubyElementTypes.ARRAY_TO_ARGS);
          }
          marker.rollbackTo();
        }
        // In Ruby 1.8 mode only one splat is allowed; other levels accept any number.
        if (builder.compare(RubyTokenTypes.tSTAR) && (!builder.isRuby18enabled() || !starSeen)) {
          starSeen = true;
          return CALL_ARGS.parseArrayToArguments(builder);
        }
        if (builder.compare(Ruby19TokenTypes.tDOUBLE_STAR)) {
          // A ** hash splat counts as a hash pair for the grouped-expression test in
          // parseWithPAREN_ARG.
          assocSeen = true;
          return CALL_ARGS.parseHashToArguments(builder);
        }

        final IElementType argResult = ASSOC_OR_ARG.parseWithLeadArg(builder, builder.mark(), EXPR.parse(builder));
        // A command result is accepted but closes the list. A COMMAND_CALL after the first item is
        // reported as an expected do block.
        if (LexicalBNF.COMMANDS.contains(argResult)) {
          if (argResult == RubyElementTypes.COMMAND_CALL && !firstCall) {
            builder.error(ErrorMsg.expected(RBundle.message("parsing.do.block")));
          }
          blockCallSeen = true;
        }
        if (argResult == RubyElementTypes.ASSOC) {
          assocSeen = true;
        }
        return argResult;
      } finally {
        firstCall = false;
      }
    }
  }
}
