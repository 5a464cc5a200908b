/*
 * Parses the right-hand side of a multiple assignment as a comma-separated list of arguments,
 * where a splat entry such as *x ends the list. The inner parsing method and the outer check share
 * the starSeen flag. The list is kept only when it has at least two entries or contains a splat;
 * otherwise the input is rewound so other rules can parse it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class MRHS implements RubyTokenTypes {

  public static IElementType parse(final RBuilder builder) {
    // A Ref holder lets the anonymous parsing method set the flag that the outer code reads after
    // the list is parsed.
    final Ref<Boolean> starSeen = new Ref<Boolean>(Boolean.valueOf(false));
    final ParsingMethod parsingMethod = new ParsingMethod() {
        @Override
      @NotNull
      public IElementType parse(final RBuilder builder) {
        // Once a splat has been parsed, returning EMPTY_INPUT stops the list, so no entry may
        // follow the splat.
        if (starSeen.get()) {
          return RubyElementTypes.EMPTY_INPUT;
        }
        if (builder.compare(RubyTokenTypes.tSTAR)) {
          starSeen.set(true);
          return CALL_ARGS.parseArrayToArguments(builder);
        }
        return ARG.parse(builder);
      }
    };

    final RMarker statementMarker = builder.mark();
    final int parsedEntries = ListParsingUtil.parseCommaDelimitedExpressions(builder, parsingMethod, null);
    // For example, 1 gives one entry and is rolled back, 1, 2 gives two entries and becomes a
    // list, and *x alone is kept because a splat was seen.
    if (parsedEntries < 2 && !starSeen.get()) {
      statementMarker.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }
    else {
      statementMarker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
      return RubyElementTypes.MRHS;
    }
  }
}
