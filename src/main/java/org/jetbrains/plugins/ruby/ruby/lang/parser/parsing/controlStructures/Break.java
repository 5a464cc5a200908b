/*
 * Parses break with arguments, optionally in parentheses, into a BREAK_STATEMENT. When no call
 * arguments follow, the keyword and any parenthesis eaten are rolled back and EMPTY_INPUT is
 * returned.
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
 * leaves the loop or the block, with a value
 *
 * break_with_args : <<<kBREAK call_args>>>
 */
public class Break implements RubyTokenTypes {
  @NotNull
  public static IElementType parseWithCallArgs(final RBuilder builder) {
    final RMarker breakMarker = builder.mark();
    builder.match(kBREAK);
    // A tfLPAREN right after the keyword marks the form "break(x)". Line breaks after it are
    // skipped.
    final boolean parenthesized = builder.compareAndEat(tfLPAREN);
    if (parenthesized) {
      builder.passEOLs();
    }
    // without arguments the keyword is left for a bare break
    if (CALL_ARGS.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      breakMarker.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }
    // The closing parenthesis is matched only when an opening one was eaten, so "break x" needs
    // none.
    if (parenthesized) {
      builder.matchIgnoreEOL(tRPAREN);
    }
    return breakMarker.done(RubyElementTypes.BREAK_STATEMENT);
  }
}
