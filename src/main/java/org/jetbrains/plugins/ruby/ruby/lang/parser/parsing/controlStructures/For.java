/*
 * Parses a for loop into FOR_STATEMENT. It reads the keyword, a multiple or single left side, kIN,
 * a condition, the DO separator, and a body up to kEND. The scope is bounded by the template end
 * tokens.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments.MLHS_OR_LHS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

/**
 * iterates over the elements of a collection
 *
 * for : <<<kFOR (mlhs | lhs) kIN expr_value do compstmt kEND>>>
 */
public class For implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(final RBuilder builder) {
    final RMarker forMarker = builder.mark();
    builder.match(kFOR);
    builder.startScope(TemplateIntegrationUtils.getInstance().getEndTokens());
    // A missing loop variable is reported as expecting an identifier, and parsing then continues
    // with kIN.
    if (MLHS_OR_LHS.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.expected(RubyElementTypes.IDENTIFIER));
    }
    builder.match(kIN);
    builder.passEOLs();
    // Condition switches off do blocks while the collection is parsed. This leaves the "do" in
    // "for x in list do" for DO.parse.
    Condition.parse(builder);
    DO.parse(builder);
    COMPSTMT.parse(builder, kEND);
    builder.matchIgnoreEOL(kEND);
    builder.finishScope();
    return forMarker.done(RubyElementTypes.FOR_STATEMENT);
  }
}
