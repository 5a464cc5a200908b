package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.EXPR;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * expr_value of if, unless, while, until, for and of the pattern guards. A "do" after it belongs to
 * the loop, not to a call in the condition.
 */
public class Condition {
  @NotNull
  public static IElementType parse(final RBuilder builder) {
    // The flag is saved so it can be restored in the finally block, even if parsing throws.
    final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
    final IElementType result;
    // The marker is set before parsing so that CONDITION wraps the whole expression.
    final RMarker marker = builder.mark();
    try {
      builder.setAcceptDoBlockCall(false);
      result = EXPR.parse(builder);
    }
    finally {
      builder.setAcceptDoBlockCall(acceptDoBlockCall);
    }
    // With no expression, no CONDITION node is made. The error is reported and EMPTY_INPUT
    // returned, and callers carry on.
    if (result == RubyElementTypes.EMPTY_INPUT) {
      marker.drop();
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      return result;
    }
    return marker.done(RubyElementTypes.CONDITION);
  }
}
