package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * ternary : range '?' arg ':' arg
 */
class TernaryExpression implements RubyTokenTypes {
  /**
   * The marker was set before the condition, which is already parsed; it is closed as a
   * TERNARY_EXPRESSION when a '?' follows, and dropped otherwise.
   */
  @NotNull
  public static IElementType parseWithLeadPRIMARY(final RBuilder builder, final RMarker marker, final IElementType condition) {
    // An empty condition cannot be wrapped, so no ternary is begun even if a '?' follows.
    if (condition == RubyElementTypes.EMPTY_INPUT || !builder.compare(tQUESTION)) {
      marker.drop();
      return condition;
    }
    // the marker closes over the condition, and the ternary starts where it does
    marker.done(RubyElementTypes.CONDITION);
    final RMarker ternary = marker.precede();
    builder.match(tQUESTION);
    // The first branch may start on the line after the '?'.
    builder.passEOLs();
    if (ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    // "a ? b :c" gives a symbol beginning in place of the colon
    if (!builder.compareAndEatIgnoreEOL(tCOLON) && !builder.compareAndEat(tSYMBEG)) {
      builder.error(ErrorMsg.expected(tCOLON));
    }
    // The second branch may also start on a later line.
    builder.passEOLs();
    if (ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    // Closed even when a branch is missing, so the errors stay inside the TERNARY_EXPRESSION.
    return ternary.done(RubyElementTypes.TERNARY_EXPRESSION);
  }
}
