/*
 * Parses an until loop: keyword, condition, the do separator via DO, body up to end, then end
 * itself, wrapped as UNTIL_STATEMENT.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

/**
 * statement with condition like while
 *
 * until_cond      : <<<k_UNTIL expr_value do compstmt kEND>>>
 */
public class Until implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(final RBuilder builder) {
    final RMarker until = builder.mark();
    builder.match(kUNTIL);

    // The scope tokens come from TemplateIntegrationUtils rather than a fixed set; the scope opens
    // after the keyword and closes once end has been matched, before the marker is done.
    builder.startScope(TemplateIntegrationUtils.getInstance().getEndTokens());
    Condition.parse(builder);
    DO.parse(builder);
    COMPSTMT.parse(builder, kEND);
    builder.matchIgnoreEOL(kEND);
    builder.finishScope();
    until.done(RubyElementTypes.UNTIL_STATEMENT);
    return RubyElementTypes.UNTIL_STATEMENT;
  }
}
