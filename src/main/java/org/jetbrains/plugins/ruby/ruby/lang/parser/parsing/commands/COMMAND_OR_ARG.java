package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Super;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Yield;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * command | arg
 * <p/>
 * An ARG, which becomes a command when command arguments follow it ("puts x", "a.b c",
 * "yield x", "super x").
 */
public class COMMAND_OR_ARG implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(RBuilder builder) {
    // Keyword commands are tried first. Yield and Super set their own markers, so none is needed
    // here.
    final IElementType keywordCommand = parseKeywordCommand(builder);
    if (keywordCommand != RubyElementTypes.EMPTY_INPUT) {
      return keywordCommand;
    }
    final RMarker marker = builder.mark();
    return parseWithLeadArg(builder, marker, ARG.parse(builder));
  }

  /**
   * "yield x" and "super x"; EMPTY_INPUT with nothing consumed otherwise.
   */
  @NotNull
  static IElementType parseKeywordCommand(RBuilder builder) {
    // Yield consumes nothing when no command arguments follow.
    if (builder.compare(kYIELD)) {
      return Yield.parseWithCommandArgs(builder);
    }
    if (builder.compare(kSUPER)) {
      final RMarker marker = builder.mark();
      builder.advanceLexer();
      // Looks one token past super. "super x" is a command, but "super(x)" or a bare super is left
      // for the ARG path.
      final boolean withArgs = !builder.compare(tfLPAREN) && builder.compare(FirstLastTokensBNF.tCALL_ARG_FIRST_TOKEN);
      // super is put back so that Super.parseWithCommandArgs sees it.
      marker.rollbackTo();
      if (withArgs) {
        return Super.parseWithCommandArgs(builder);
      }
    }
    return RubyElementTypes.EMPTY_INPUT;
  }

  /**
   * The marker was set before the ARG was parsed; it is closed as a call when command arguments
   * follow, and dropped otherwise.
   */
  @NotNull
  public static IElementType parseWithLeadArg(RBuilder builder, RMarker marker, IElementType result) {
    // Only a result in COMMAND_OBJECTS that is followed by a token able to start call arguments
    // can become a command.
    if (result != RubyElementTypes.EMPTY_INPUT &&
        LexicalBNF.COMMAND_OBJECTS.contains(result) && builder.compare(FirstLastTokensBNF.tCALL_ARG_FIRST_TOKEN)) {
      final RMarker lead = marker.precede();
      final IElementType command = COMMAND.parseWithLeadARG(builder, marker, result);
      if (command != RubyElementTypes.EMPTY_INPUT) {
        lead.drop();
        return command;
      }
      // no arguments after all: the ARG was rolled back, so it is parsed again
      final IElementType arg = ARG.parse(builder);
      lead.drop();
      return arg;
    }
    // The ARG stands alone, and no node is added around it.
    marker.drop();
    return result;
  }
}
