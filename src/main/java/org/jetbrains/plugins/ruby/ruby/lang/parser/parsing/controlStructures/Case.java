/*
 * Parses a case statement into CASE_STATEMENT. It reads an optional subject expression, any
 * terminators, then a run of branches, then an optional else before kEND. A when branch takes a
 * comma list of ARGs or splats, wrapped in LIST_OF_EXPRESSIONS. An in branch takes a pattern
 * through PatternMatching. Both kinds then take THEN and a compound statement that stops at
 * TOKENS. The scope opened after kCASE stays open until kEND is matched.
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
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.EXPR;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * case : <<<kCASE [expr_value] opt_terms case_body kEND>>>
 * case_body : (<<<kWHEN args then compstmt>>> | <<<kIN p_top_expr then compstmt>>>)+ opt_else
 * <p/>
 * Each branch is a WHEN_CASE or an IN_CASE.
 */
public class Case implements RubyTokenTypes {
  /**
   * These tokens end a branch body and also bound the scope of the whole case.
   */
  private static final TokenSet TOKENS = TokenSet.create(kWHEN, kIN, kELSE, kEND);
  private static final TokenSet BRANCHES = TokenSet.create(kWHEN, kIN);

  /**
   * A when value may be a splat, as in "when *list", which is parsed as array-to-arguments. Any
   * other value is a plain ARG.
   */
  private static final ParsingMethod WHEN_ARG_PARSING_METHOD = new ParsingMethod() {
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
    final RMarker caseMarker = builder.mark();
    builder.match(kCASE);
    builder.startScope(TOKENS);
    // The subject is parsed only when a terminator or a branch keyword does not follow the keyword
    // directly. So "case" followed by a newline and "when" has no subject.
    if (!builder.compare(TokenBNF.tTERM_TOKENS) && !builder.compare(BRANCHES)) {
      // Do blocks are switched off while the subject is parsed, so a call in the subject cannot
      // take a do block. The finally clause restores the previous setting even if parsing throws.
      final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
      try {
        builder.setAcceptDoBlockCall(false);
        if (EXPR.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
          builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
        }
      }
      finally {
        builder.setAcceptDoBlockCall(acceptDoBlockCall);
      }
    }
    while (builder.passEOLs() || builder.compareAndEat(tSEMICOLON)) {
      // terminators before the first branch
    }
    // A missing first branch is reported, but parsing goes on to the else and kEND.
    if (!builder.compare(BRANCHES)) {
      builder.error(ErrorMsg.expected(BRANCHES, builder));
    }
    // compareIgnoreEOL lets branches sit on following lines. The loop stops at the first token
    // that is neither kWHEN nor kIN.
    while (builder.compareIgnoreEOL(BRANCHES)) {
      builder.passEOLs();
      if (builder.compare(kWHEN)) {
        parseWhen(builder);
      }
      else {
        parseIn(builder);
      }
    }
    builder.passEOLs();
    OPT_ELSE.parse(builder);
    builder.matchIgnoreEOL(kEND);
    builder.finishScope();
    return caseMarker.done(RubyElementTypes.CASE_STATEMENT);
  }

  private static void parseWhen(final RBuilder builder) {
    final RMarker whenMarker = builder.mark();
    builder.match(kWHEN);
    builder.passEOLs();
    final RMarker listMarker = builder.mark();
    final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
    final int count;
    try {
      builder.setAcceptDoBlockCall(false);
      count = ListParsingUtil.parseCommaDelimitedExpressions(builder, WHEN_ARG_PARSING_METHOD, null, false);
    }
    finally {
      builder.setAcceptDoBlockCall(acceptDoBlockCall);
    }
    // When no values follow kWHEN, the list marker is dropped rather than closed empty, and an
    // error is reported.
    if (count == 0) {
      listMarker.drop();
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    else {
      listMarker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
    }
    THEN.parse(builder);
    COMPSTMT.parse(builder, TOKENS);
    whenMarker.done(RubyElementTypes.WHEN_CASE);
  }

  private static void parseIn(final RBuilder builder) {
    final RMarker inMarker = builder.mark();
    builder.match(kIN);
    PatternMatching.parsePTopExpr(builder);
    THEN.parse(builder);
    COMPSTMT.parse(builder, TOKENS);
    inMarker.done(RubyElementTypes.IN_CASE);
  }
}
