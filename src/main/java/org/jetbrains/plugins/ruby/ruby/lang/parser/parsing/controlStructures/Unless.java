/*
 * Parses an unless statement: keyword, condition, separator via THEN, body, optional else via
 * OPT_ELSE, then end. A scope opened with kELSE and kEND after the keyword spans all of this and
 * is closed only after end is matched, just before the marker becomes UNLESS_STATEMENT.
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
 * executes the body if the condition is false
 *
 * if_unless       : <<<expr_value then compstmt opt_else kEND>>>
 */
public class Unless implements RubyTokenTypes {
  private static final TokenSet TOKENS = TokenSet.create(kELSE, kEND);

  @NotNull
  public static IElementType parse(final RBuilder builder) {
    final RMarker unless = builder.mark();

    builder.match(kUNLESS);
    builder.passEOLs();

    // PROPAGATION          else end must be uplifted
    builder.startScope(TOKENS);

    Condition.parse(builder);
    THEN.parse(builder);
    // The body stops at else or end, so OPT_ELSE sees the else keyword; newlines are skipped
    // before it checks.
    COMPSTMT.parse(builder, TOKENS);
    builder.passEOLs();

    OPT_ELSE.parse(builder);
    builder.matchIgnoreEOL(kEND);
    builder.finishScope();
    unless.done(RubyElementTypes.UNLESS_STATEMENT);
    return RubyElementTypes.UNLESS_STATEMENT;
  }
}
