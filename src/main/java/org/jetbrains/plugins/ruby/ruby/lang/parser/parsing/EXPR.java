/*
 * Parses the loosest expression level: any number of prefix not keywords over a command call or
 * argument, chained by the and/or keywords. parseNot recurses once per not, so "not not x" nests
 * two BOOL_NEGATIVE_EXPRESSION nodes. Both keywords build the same BOOL_BINARY_EXPRESSION in one
 * loop, so neither binds tighter than the other here.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.COMMAND_CALL_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * expr : command_call
 *      | expr kAND expr
 *      | expr kOR expr
 *      | kNOT expr
 *      | arg
 */
public class EXPR implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (builder.isDEBUG()) builder.EXPR();
    RMarker marker = builder.mark();
    IElementType result = parseNot(builder);
    if (result == RubyElementTypes.EMPTY_INPUT) {
      marker.drop();
      return result;
    }
    while (builder.compare(kAND) || builder.compare(kOR)) {
      builder.advanceLexer();
      // A line break may follow the keyword, so the right operand can start on the next line.
      builder.passEOLs();
      if (parseNot(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      // done closes the chain so far and precede opens a marker before it, so "a and b or c" nests
      // as ((a and b) or c); the marker left open after the last round is dropped.
      result = marker.done(RubyElementTypes.BOOL_BINARY_EXPRESSION);
      marker = marker.precede();
    }
    marker.drop();
    return result;
  }

  @NotNull
  private static IElementType parseNot(RBuilder builder) {
    if (builder.compare(kNOT)) {
      final RMarker marker = builder.mark();
      builder.advanceLexer();
      if (parseNot(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      return marker.done(RubyElementTypes.BOOL_NEGATIVE_EXPRESSION);
    }
    return COMMAND_CALL_OR_ARG.parse(builder);
  }
}
