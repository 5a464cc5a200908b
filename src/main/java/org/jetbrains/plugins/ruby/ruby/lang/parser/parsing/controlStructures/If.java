/*
 * Parses if/elsif/else into IF_STATEMENT. It reads a condition, THEN, and a body ending at kELSIF,
 * kELSE or kEND. Each elsif clause follows as an ELSIF_BLOCK of the same shape, then an optional
 * else and kEND. The scope bounded by TOKENS stays open from after kIF until kEND is matched.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * executes the body if the condition holds
 *
 * if      : <<<kIF expr_value then compstmt if_tail kEND>>>
 * if_tail : opt_else | <<<kELSIF expr_value then compstmt>>> if_tail
 */
public class If implements RubyTokenTypes {
  private static final TokenSet TOKENS = TokenSet.create(kELSIF, kELSE, kEND);

  @NotNull
  public static IElementType parse(final RBuilder builder) {
    final RMarker ifMarker = builder.mark();
    builder.match(kIF);
    builder.passEOLs();
    builder.startScope(TOKENS);

    Condition.parse(builder);
    THEN.parse(builder);
    COMPSTMT.parse(builder, TOKENS);

    // compareIgnoreEOL looks past line breaks, so an elsif on a later line continues the chain.
    // The breaks are skipped before the marker is set, so each ELSIF_BLOCK starts at its keyword.
    while (builder.compareIgnoreEOL(kELSIF)) {
      builder.passEOLs();
      final RMarker elsifMarker = builder.mark();
      builder.match(kELSIF);
      builder.passEOLs();
      Condition.parse(builder);
      THEN.parse(builder);
      COMPSTMT.parse(builder, TOKENS);
      elsifMarker.done(RubyElementTypes.ELSIF_BLOCK);
    }
    // Line breaks before else or end are skipped here, once the chain of elsif clauses is over.
    builder.passEOLs();

    OPT_ELSE.parse(builder);
    builder.matchIgnoreEOL(kEND);
    builder.finishScope();
    return ifMarker.done(RubyElementTypes.IF_STATEMENT);
  }
}
