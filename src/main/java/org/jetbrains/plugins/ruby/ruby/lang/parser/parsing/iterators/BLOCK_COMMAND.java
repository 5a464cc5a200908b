/*
 * Turns a block call that ends in a method reference into a command call when unparenthesized
 * arguments follow. BLOCK_CALL parses the lead first; then, if the result is a dot or colon
 * reference followed by arguments, everything is wrapped in a CALL node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * :block_command
 */
public class BLOCK_COMMAND {

  /**
   * Only DOT_REFERENCE and COLON_REFERENCE can take command arguments; any other lead type is
   * returned unchanged with the marker dropped.
   */
  private static IElementType parseWithLeadBlockCall(RBuilder builder, RMarker mark, IElementType leadExprType) {

    if (leadExprType != RubyStubElementTypes.DOT_REFERENCE &&
        leadExprType != RubyStubElementTypes.COLON_REFERENCE) {

      mark.drop();
      return leadExprType;
    }

    // While these arguments are parsed, do-blocks are switched off so a following "do" is not
    // taken by them; the finally block restores the old setting even on early return.
    boolean oldAcceptDoBlockCall = builder.acceptDoBlockCall();

    try {

      builder.setAcceptDoBlockCall(false);

      IElementType argsType = CALL_ARGS.parse(builder, true);

      if (argsType == RubyElementTypes.EMPTY_INPUT) {
        mark.drop();
        return leadExprType;
      }

    } finally {
      builder.setAcceptDoBlockCall(oldAcceptDoBlockCall);
    }

    // The node is typed CALL, but COMMAND_CALL is returned so callers can tell it apart.
    mark.done(RubyStubElementTypes.CALL);
    return RubyElementTypes.COMMAND_CALL;
  }

  public static IElementType parseWithLeadCOMMAND_OR_OPERATION(RBuilder builder, RMarker mark, IElementType leadExprType) {


    // Created before BLOCK_CALL uses mark, so it starts at the same offset and can wrap whatever
    // BLOCK_CALL completes.
    RMarker precededMark = mark.precede();
    leadExprType = BLOCK_CALL.parseWithLeadCOMMAND_OR_OPERATION(builder, mark, leadExprType);

    leadExprType = parseWithLeadBlockCall(builder, precededMark, leadExprType);

    return leadExprType;

  }
}
