/*
 * Parses an END { ... } statement: it marks the start, expects the END keyword and an opening
 * brace, hands the body to COMPSTMT with the closing brace as its stop token, then matches that
 * brace and closes the marker as LEND_STATEMENT.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * LEND        : <<<k_END '{' compstmt '}>>>
 */
public class LEnd implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(final RBuilder builder) {
    final RMarker end = builder.mark();
    builder.match(klEND);
    builder.match(BNF.tLBRACES);
    // Passing tRBRACE tells COMPSTMT where the block body stops, so the following matchIgnoreEOL
    // can take the brace.
    COMPSTMT.parse(builder, tRBRACE);
    builder.matchIgnoreEOL(tRBRACE);
    end.done(RubyElementTypes.LEND_STATEMENT);
    return RubyElementTypes.LEND_STATEMENT;
  }
}
