package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.STMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * command_call | arg
 * <p/>
 * Like COMMAND_OR_ARG, and besides "return x", "break x", "next x" and commands with a do block
 * ("foo bar do ... end").
 */
public class COMMAND_CALL_OR_ARG implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(RBuilder builder) {
    // return, break and next with arguments are tried as a COMMAND_CALL first, but not when
    // followed by a modifier. If that gives nothing, parsing falls through to the ARG path.
    if ((builder.compare(kRETURN) || builder.compare(kBREAK) || builder.compare(kNEXT)) && !STMT.isJumpWithModifier(builder)) {
      final IElementType jump = COMMAND_CALL.parse(builder);
      if (jump != RubyElementTypes.EMPTY_INPUT) {
        return jump;
      }
    }
    // The marker is set before the keyword command so that withBlock can close a call over it.
    final RMarker marker = builder.mark();
    final IElementType keywordCommand = COMMAND_OR_ARG.parseKeywordCommand(builder);
    if (keywordCommand != RubyElementTypes.EMPTY_INPUT) {
      return withBlock(builder, marker, keywordCommand);
    }
    return parseWithLeadARG(builder, marker, ARG.parse(builder));
  }

  /**
   * The marker was set before the ARG was parsed and is closed or dropped here.
   */
  @NotNull
  public static IElementType parseWithLeadARG(RBuilder builder, RMarker marker, IElementType result) {
    // Only a result in COMMAND_OBJECTS that is followed by a token able to start call arguments
    // can become a command.
    if (result != RubyElementTypes.EMPTY_INPUT &&
        LexicalBNF.COMMAND_OBJECTS.contains(result) && builder.compare(FirstLastTokensBNF.tCALL_ARG_FIRST_TOKEN)) {
      final RMarker lead = marker.precede();
      final IElementType command = COMMAND_CALL.parseWithLeadARG(builder, marker, result);
      if (command != RubyElementTypes.EMPTY_INPUT) {
        lead.drop();
        return command;
      }
      // No command came of it, so the ARG is parsed anew from here.
      final IElementType arg = ARG.parse(builder);
      lead.drop();
      return arg;
    }
    // The result stands alone, and no node is added around it.
    marker.drop();
    return result;
  }

  /**
   * A do block after "yield x" or "super x" belongs to that command.
   */
  private static IElementType withBlock(RBuilder builder, RMarker marker, IElementType command) {
    // A do block is taken only while the builder accepts do-block calls, and only for commands in
    // ITERATOR_OBJECTS.
    if (builder.compare(kDO) && builder.acceptDoBlockCall() && LexicalBNF.ITERATOR_OBJECTS.contains(command)) {
      return COMMAND_CALL.parseWithLeadARG(builder, marker, command);
    }
    marker.drop();
    return command;
  }
}
