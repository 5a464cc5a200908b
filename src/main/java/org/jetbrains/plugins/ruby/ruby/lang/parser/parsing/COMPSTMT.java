package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilderImpl;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * compstmt : stmts opt_terms
 * stmts    : none | stmt | stmts terms stmt
 */
public class COMPSTMT implements RubyTokenTypes {

  /**
   * Parses the statements up to one of the given tokens (or the end of input) into a
   * COMPOUND_STATEMENT; the ending token is left to the caller.
   */
  @NotNull
  public static IElementType parse(RBuilder builder, IElementType... ends) {
    // The ending tokens are put into a set, so passing none of them parses up to the end of input
    // or a scope stopper.
    return parse(builder, TokenSet.create(ends));
  }

  @NotNull
  public static IElementType parse(RBuilder builder, TokenSet ends) {
    // a compound statement starts at its first statement, after the line breaks before it
    builder.passEOLs();
    final RMarker marker = builder.mark();
    parseSTMTS(builder, ends);
    return marker.done(RubyElementTypes.COMPOUND_STATEMENT);
  }

  /**
   * Parses statements and their terminators without a node of their own. A token that can start no
   * statement is marked as an error and skipped, unless it ends a construct being parsed.
   */
  public static void parseSTMTS(RBuilder builder, TokenSet ends) {
    // statements in a block or in parentheses take do blocks again, even inside command arguments
    final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
    // The flag is put back in finally, so the caller's setting holds again even if parsing the
    // statements throws.
    try {
      builder.setAcceptDoBlockCall(true);
      parseStatements(builder, ends);
    }
    finally {
      builder.setAcceptDoBlockCall(acceptDoBlockCall);
    }
  }

  private static void parseStatements(RBuilder builder, TokenSet ends) {
    while (true) {
      // Every round starts past any terminators, so "a;;b" and blank lines between statements give
      // no error.
      passTerms(builder);
      final IElementType type = builder.getTokenType();
      if (type == null || ends.contains(type)) return;

      // STMT returns EMPTY_INPUT without consuming the token when the token cannot start a
      // statement.
      if (STMT.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
        // Tokens the builder accepts as errors are passed over without an error mark of their own.
        if (builder.isAcceptableErrorToken(type)) {
          builder.advanceLexer();
          continue;
        }
        // A scope stopper is left for an enclosing construct to close.
        if (isStopper(builder)) return;
        final RMarker error = builder.mark();
        // The bad token is consumed, so every round moves forward.
        builder.advanceLexer();
        error.error(ErrorMsg.unexpected(type));
        continue;
      }

      final IElementType next = builder.getTokenType();
      // The next round passes the terminators, or returns at the end.
      if (next == null || ends.contains(next) || builder.compare(TokenBNF.tTERM_TOKENS)) continue;
      if (builder.isAcceptableErrorToken(next)) continue;
      if (isStopper(builder)) return;
      // The token is not consumed: the next round starts a statement at it or marks it.
      builder.error(ErrorMsg.STATEMENT_END_EXPECTED_MESSAGE);
    }
  }

  private static boolean isStopper(RBuilder builder) {
    // Only RBuilderImpl knows scope stoppers; with any other builder this is always false.
    return builder instanceof RBuilderImpl && ((RBuilderImpl)builder).isScopeStopper();
  }

  private static void passTerms(RBuilder builder) {
    while (builder.passEOLs() || builder.compareAndEat(tSEMICOLON)) {
      // line ends, heredoc bodies and semicolons between statements
    }
  }
}
