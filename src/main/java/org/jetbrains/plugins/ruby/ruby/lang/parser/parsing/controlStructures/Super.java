/*
 * Parses super with optional arguments and marks it as a CALL node. The returned type tells the
 * caller how it was written: FUNCTION_CALL when an opening parenthesis was consumed, COMMAND_CALL
 * for bare arguments, and EMPTY_INPUT, after rolling back, when neither parentheses nor arguments
 * follow.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * jump to calling method, with parameters of it
 *
 * super       : <<<kSUPER [command_args]>>>
 */
public class Super implements RubyTokenTypes {
  @NotNull
  public static IElementType parseWithCommandArgs(final RBuilder builder) {
    final RMarker superMark = builder.mark();
    final IElementType last;
    builder.match(kSUPER);
    // call args can be skipped!
    boolean parenSkipped = builder.compareAndEat(tfLPAREN);
    last = CALL_ARGS.parse(builder, true);
    if (last == RubyElementTypes.EMPTY_INPUT) {
      if (parenSkipped) {
        // For super(), an empty LIST_OF_EXPRESSIONS marker is done at once so the call still has
        // an argument list node; super() thus yields a CALL with an empty list and FUNCTION_CALL.
        builder.mark().done(RubyElementTypes.LIST_OF_EXPRESSIONS);
        builder.matchIgnoreEOL(tRPAREN);
        superMark.done(RubyStubElementTypes.CALL);
        return RubyElementTypes.FUNCTION_CALL;
      }
      else {
        superMark.rollbackTo();
        return RubyElementTypes.EMPTY_INPUT;
      }
    }
    if (parenSkipped) {
      builder.matchIgnoreEOL(tRPAREN);
    }
    superMark.done(RubyStubElementTypes.CALL);
    return parenSkipped ? RubyElementTypes.FUNCTION_CALL : RubyElementTypes.COMMAND_CALL;
  }
}
