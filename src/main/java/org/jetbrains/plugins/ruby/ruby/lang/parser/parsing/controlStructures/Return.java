/*
 * Parses a return statement in two shapes. If a left brace follows the keyword, the associations
 * are parsed by ASSOCS, wrapped as LIST_OF_EXPRESSIONS, and the statement ends there. Otherwise
 * the arguments go through CALL_ARGS, optionally inside parentheses; if CALL_ARGS finds nothing
 * the statement is rolled back and EMPTY_INPUT returned, else it is closed as RETURN_STATEMENT.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs.ASSOCS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * return value: exits from the code block and returns value given
 *
 * Return          : <<<kRETURN call_args>>>
 */
public class Return implements RubyTokenTypes {
  // kRETURN hash | call_args
  @NotNull
  public static IElementType parseWithCallArgs(final RBuilder builder) {
    final RMarker returnMark = builder.mark();
    final IElementType last;

    builder.match(kRETURN);
    // The brace branch neither calls CALL_ARGS nor looks for a closing parenthesis; the hash is
    // the whole argument.
    if (builder.compare(tfLBRACE)) {
      final RMarker hash = builder.mark();
      ASSOCS.parse(builder, tfLBRACE);
      hash.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
      returnMark.done(RubyElementTypes.RETURN_STATEMENT);
      return RubyElementTypes.RETURN_STATEMENT;
    }

    // Unlike next, no newlines are skipped after the opening parenthesis here.
    final boolean parenthesized = builder.compareAndEat(tfLPAREN);
    last = CALL_ARGS.parse(builder);
    if (last == RubyElementTypes.EMPTY_INPUT) {
        returnMark.rollbackTo();
        return RubyElementTypes.EMPTY_INPUT;
    }

    if (parenthesized) {
      builder.matchIgnoreEOL(tRPAREN);
    }
    returnMark.done(RubyElementTypes.RETURN_STATEMENT);
    return RubyElementTypes.RETURN_STATEMENT;
  }

}
