/*
 * Parses next with its arguments, optionally inside parentheses. CALL_ARGS decides whether
 * anything follows the keyword: on EMPTY_INPUT the marker taken before kNEXT is rolled back and
 * EMPTY_INPUT is returned. Otherwise the marker becomes NEXT_STATEMENT, and the closing
 * parenthesis is required only when an opening one was consumed, with newlines after the opening
 * one skipped.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * jump, re-iteration of iterator
 *
 * next_with_args    : <<<kNEXT call_args>>>
 */
public class Next implements RubyTokenTypes {
  @NotNull
  public static IElementType parseWithCallArgs(final RBuilder builder) {
    final RMarker nextMarker = builder.mark();
    final IElementType last;
    builder.match(kNEXT);
    final boolean parenthesized = builder.compareAndEat(tfLPAREN);
    if (parenthesized) {
      builder.passEOLs();
    }
    last = CALL_ARGS.parse(builder);
    // A bare next with no arguments yields no node here; the rollback returns the builder to the
    // keyword.
    if (last == RubyElementTypes.EMPTY_INPUT) {
        nextMarker.rollbackTo();
        return RubyElementTypes.EMPTY_INPUT;
    }
    if (parenthesized) {
      builder.matchIgnoreEOL(tRPAREN);
    }
    nextMarker.done(RubyElementTypes.NEXT_STATEMENT);
    return RubyElementTypes.NEXT_STATEMENT;
  }

}
