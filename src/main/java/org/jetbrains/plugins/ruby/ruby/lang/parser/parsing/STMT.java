/*
 * Parses one Ruby statement. It dispatches on alias, undef, END and BEGIN; otherwise it parses a
 * multiple assignment or an expression through EXPR, and then wraps the result in any chain of
 * modifier keywords. parse returns EMPTY_INPUT without consuming anything when the current token
 * cannot start a statement; COMPSTMT uses that to report and skip the token. The guesses at a
 * multiple assignment are rolled back to their start when they fail, so EXPR always begins from
 * the statement's first token.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments.MLHS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments.MRHS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.SYMBOL;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.VARIABLE;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.COMMAND_CALL_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.LEnd;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Undef;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.FNAME;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * stmt : kALIAS fitem fitem
 *      | kUNDEF undef_list
 *      | klBEGIN '{' compstmt '}'
 *      | klEND '{' compstmt '}'
 *      | mlhs '=' (command_call | mrhs | arg)
 *      | expr
 *      | stmt (kIF_MOD | kUNLESS_MOD | kWHILE_MOD | kUNTIL_MOD | kRESCUE_MOD) expr
 */
public class STMT implements RubyTokenTypes {
  /**
   * Jumps without a value, which a modifier keyword may follow.
   */
  private static final TokenSet JUMPS = TokenSet.create(RubyElementTypes.RETURN_STATEMENT, RubyElementTypes.BREAK_STATEMENT,
                                                        RubyElementTypes.NEXT_STATEMENT, RubyElementTypes.REDO_STATEMENT,
                                                        RubyElementTypes.RETRY_STATEMENT);

  /**
   * Whether the jump keyword at the current token has a modifier keyword after it rather than
   * a value.
   */
  public static boolean isJumpWithModifier(RBuilder builder) {
    // Looks one token past the jump keyword and rolls back, so the builder ends where it started:
    // "return if x" gives true, "return x" false. MODIFIER_KEYWORDS holds both the plain and the
    // modifier form of each keyword, matching what parseModifiers accepts.
    final RMarker marker = builder.mark();
    builder.advanceLexer();
    final boolean result = builder.compare(MODIFIER_KEYWORDS);
    marker.rollbackTo();
    return result;
  }

  private static final TokenSet MODIFIER_KEYWORDS = TokenSet.create(kIF, kUNLESS, kWHILE, kUNTIL, kRESCUE, kIF_MOD,
                                                                    kUNLESS_MOD, kWHILE_MOD, kUNTIL_MOD, kRESCUE_MOD);

  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (builder.isDEBUG()) builder.STMT();
    // Checked before any marker is set, so nothing is left to drop on this early exit.
    if (!builder.compare(FirstLastTokensBNF.tSTMT_FIRST_TOKENS)) {
      return RubyElementTypes.EMPTY_INPUT;
    }
    final RMarker marker = builder.mark();
    final IElementType result = parseStatement(builder);
    if (result == RubyElementTypes.EMPTY_INPUT) {
      marker.drop();
      return result;
    }
    // parseModifiers takes over the marker: it either wraps nodes with it or drops it.
    return parseModifiers(builder, marker, result);
  }

  @NotNull
  private static IElementType parseStatement(RBuilder builder) {
    if (builder.compare(kALIAS)) return parseAlias(builder);
    if (builder.compare(kUNDEF)) return Undef.parse(builder);
    if (builder.compare(klEND)) return LEnd.parse(builder);
    if (builder.compare(klBEGIN)) return parseLBegin(builder);

    // Opened before any trial, so a MULTI_ASSIGNMENT_EXPRESSION covers the statement from its
    // first token; it is dropped when the statement turns out to be a plain expression.
    final RMarker statementMarker = builder.mark();
    // "*a, b = ..." and "(a, b), c = ..." can only be multiple assignments
    if (builder.compare(tSTAR) || builder.compare(tLPAREN) && isParenthesizedLHS(builder)) {
      final RMarker trial = builder.mark();
      // The trial is kept only when MLHS yields an MLHS node and "=" follows. "*a" alone, for
      // example, is rolled back and parsed again by EXPR.
      if (MLHS.parse(builder) == RubyElementTypes.MLHS && builder.compare(tASSGN)) {
        trial.drop();
        return parseMultipleAssignment(builder, statementMarker);
      }
      trial.rollbackTo();
    }

    final RMarker lhsMarker = builder.mark();
    final IElementType result = EXPR.parse(builder);
    // After "a" in "a, b = 1, 2", EXPR returns an assignable node type and a comma follows, so
    // MLHS continues the left side from lhsMarker, which already covers "a".
    if (LexicalBNF.LHS.contains(result) && builder.compare(tCOMMA)) {
      MLHS.parseWithLeadLHS(builder, lhsMarker, true);
      return parseMultipleAssignment(builder, statementMarker);
    }
    lhsMarker.drop();
    statementMarker.drop();
    return result;
  }

  /**
   * Whether the parentheses at the current token are followed by "," or "=", which only the left
   * side of a multiple assignment allows. Only the tokens are looked at, so that a nested
   * expression in parentheses is not parsed twice.
   */
  private static boolean isParenthesizedLHS(RBuilder builder) {
    // Scans tokens to the parenthesis that closes the first one. "(a, b), c = 1" reaches depth 0
    // with "," next and gives true; "(a + b) * 2" gives false. Every tRPAREN decrements the depth,
    // and any of the tLPARENS increments it. Without a matching parenthesis the scan runs to the
    // end of input and gives false. The marker is rolled back in every case.
    final RMarker marker = builder.mark();
    boolean result = false;
    int depth = 0;
    for (IElementType type = builder.getTokenType(); type != null; type = builder.getTokenType()) {
      if (TokenBNF.tLPARENS.contains(type)) {
        depth++;
      }
      else if (type == tRPAREN && --depth == 0) {
        builder.advanceLexer();
        result = builder.compare(tCOMMA) || builder.compare(tASSGN);
        break;
      }
      builder.advanceLexer();
    }
    marker.rollbackTo();
    return result;
  }

  private static IElementType parseMultipleAssignment(RBuilder builder, RMarker statementMarker) {
    builder.match(tASSGN);
    builder.passEOLs();
    // COMMAND_CALL_OR_ARG runs only when MRHS consumed nothing. The error is reported only if both
    // are empty, and the node is still closed so the left side stays in the tree.
    if (MRHS.parse(builder) == RubyElementTypes.EMPTY_INPUT &&
        COMMAND_CALL_OR_ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    return statementMarker.done(RubyElementTypes.MULTI_ASSIGNMENT_EXPRESSION);
  }

  @NotNull
  private static IElementType parseModifiers(RBuilder builder, RMarker marker, IElementType result) {
    while (true) {
      // after a bare jump ("next if x") the keyword can only be a modifier, whichever token it came as
      final boolean jump = JUMPS.contains(result);
      final IElementType type;
      // Reads as kIF_MOD || (jump && kIF). After the first wrap, result is IF_MOD_STATEMENT rather
      // than a jump, so in "next if a if b" the second keyword is accepted only as a modifier
      // token.
      if (builder.compare(kIF_MOD) || jump && builder.compare(kIF)) {
        type = RubyElementTypes.IF_MOD_STATEMENT;
      }
      else if (builder.compare(kUNLESS_MOD) || jump && builder.compare(kUNLESS)) {
        type = RubyElementTypes.UNLESS_MOD_STATEMENT;
      }
      else if (builder.compare(kWHILE_MOD) || jump && builder.compare(kWHILE)) {
        type = RubyElementTypes.WHILE_MOD_STATEMENT;
      }
      else if (builder.compare(kUNTIL_MOD) || jump && builder.compare(kUNTIL)) {
        type = RubyElementTypes.UNTIL_MOD_STATEMENT;
      }
      else if (builder.compare(kRESCUE_MOD) || jump && builder.compare(kRESCUE)) {
        type = RubyElementTypes.RESCUE_MOD_STATEMENT;
      }
      else {
        // No further modifier: the marker opened by the last precede, or the one passed in, wraps
        // nothing and is dropped.
        marker.drop();
        return result;
      }
      builder.advanceLexer();
      // A line break may follow the modifier keyword.
      builder.passEOLs();
      // the expression after if, unless, while and until is the statement's condition
      final RMarker condition = builder.mark();
      // On a missing expression the error is reported but the modifier node is still built. The
      // operand after rescue is never wrapped as a CONDITION; it stays directly under the
      // statement.
      if (EXPR.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
        condition.drop();
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      else if (type == RubyElementTypes.RESCUE_MOD_STATEMENT) condition.drop();
      else condition.done(RubyElementTypes.CONDITION);
      // Wraps left-associatively: "x if a unless b" becomes UNLESS_MOD(IF_MOD(x, a), b).
      result = marker.done(type);
      marker = marker.precede();
    }
  }

  /**
   * kALIAS fitem fitem, where an item is a method name, a symbol or (for global variables) a
   * global variable.
   */
  @NotNull
  private static IElementType parseAlias(RBuilder builder) {
    final RMarker marker = builder.mark();
    builder.match(kALIAS);
    // Stops after the first missing item, so "alias" with no items reports one error, not two.
    for (int i = 0; i < 2; i++) {
      if (parseAliasItem(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.expected(RubyElementTypes.FNAME));
        break;
      }
    }
    return marker.done(RubyStubElementTypes.ALIAS_STATEMENT);
  }

  @NotNull
  private static IElementType parseAliasItem(RBuilder builder) {
    if (builder.compare(tSYMBEG)) return SYMBOL.parse(builder);
    // A global variable goes through VARIABLE; a back reference or nth reference becomes a
    // single-token GLOBAL node.
    if (builder.compare(tGVAR) || builder.compare(tBACK_REF) || builder.compare(tNTH_REF)) {
      return builder.compare(tGVAR) ? VARIABLE.parse(builder)
                                    : builder.parseSingleToken(builder.getTokenType(), RubyStubElementTypes.GLOBAL);
    }
    return FNAME.parse(builder);
  }

  /**
   * klBEGIN '{' compstmt '}'
   */
  @NotNull
  private static IElementType parseLBegin(RBuilder builder) {
    final RMarker marker = builder.mark();
    builder.match(klBEGIN);
    builder.match(tLBRACE);
    // COMPSTMT.parse leaves the closing brace unconsumed, so it is matched here.
    COMPSTMT.parse(builder, tRBRACE);
    builder.matchIgnoreEOL(tRBRACE);
    return marker.done(RubyElementTypes.LBEGIN_STATEMENT);
  }
}
