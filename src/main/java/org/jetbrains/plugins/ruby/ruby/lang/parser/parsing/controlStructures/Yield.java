package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PAREN_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * passes control to the block of the method
 *
 * yield : kYIELD
 *       | kYIELD '(' [call_args] ')'
 *       | kYIELD command_args
 */
public class Yield implements RubyTokenTypes {

  /**
   * "yield" alone, a YIELD_STATEMENT, or "yield(args)", a YIELD_CALL.
   */
  @NotNull
  public static IElementType parse(final RBuilder builder) {
    final RMarker marker = builder.mark();
    builder.match(kYIELD);
    // Only a call parenthesis directly after yield makes a YIELD_CALL. Anything else leaves a bare
    // YIELD_STATEMENT.
    if (builder.compare(tfLPAREN)) {
      PAREN_ARGS.parse(builder);
      return marker.done(RubyElementTypes.YIELD_CALL);
    }
    return marker.done(RubyElementTypes.YIELD_STATEMENT);
  }

  /**
   * "yield a, b" as a command; EMPTY_INPUT with nothing consumed when no command arguments follow.
   */
  @NotNull
  public static IElementType parseWithCommandArgs(final RBuilder builder) {
    final RMarker marker = builder.mark();
    builder.match(kYIELD);
    // Rejects "yield(...)", a following token that cannot start arguments, and arguments that
    // parse to nothing. The rollback puts yield back so the caller can try another form.
    if (builder.compare(tfLPAREN) || !builder.compare(FirstLastTokensBNF.tCALL_ARG_FIRST_TOKEN) ||
        CALL_ARGS.parse(builder, true) == RubyElementTypes.EMPTY_INPUT) {
      marker.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }
    // The node is a YIELD_STATEMENT, but callers are told COMMAND_CALL.
    marker.done(RubyElementTypes.YIELD_STATEMENT);
    return RubyElementTypes.COMMAND_CALL;
  }
}
