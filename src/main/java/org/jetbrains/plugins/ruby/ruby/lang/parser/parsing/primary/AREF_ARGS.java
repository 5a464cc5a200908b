/*
 * Parses the arguments inside an element-reference bracket such as a[1,2] into a
 * LIST_OF_EXPRESSIONS node, or leaves nothing. ListParsingUtil runs the comma-delimited loop and
 * calls an anonymous ParsingMethod once per item. The method and the loop share a splat flag
 * through a Ref, and that flag decides whether a TRAILER is parsed after the list.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.TRAILER;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs.ASSOC_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.COMMAND_CALL_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * AREF_ARGS ::= null | args [ TRAILER ] #is used in imyn:aref rule when aref is e.g. [1,2]
 *
 * For instance, in case of a[1,2]
 */

@SuppressWarnings({"ConstantConditions"})
public class AREF_ARGS implements RubyTokenTypes {

  public static void parse(final RBuilder builder) {
    // Nothing is consumed or marked when the next token cannot start an argument.
    if (!builder.compareIgnoreEOL(FirstLastTokensBNF.tAREF_ARGS_FIRST_TOKENS)) {
      return;
    }

    // A Ref is used because the anonymous class can capture only final locals but must still set
    // this flag.
    final Ref<Boolean> starSeen = new Ref<Boolean>(Boolean.valueOf(false));
    final ParsingMethod parsingMethod = new ParsingMethod() {
      private boolean assocSeen;
      private boolean amperSeen;

      @NotNull
      public IElementType parse(final RBuilder builder) {
        builder.passEOLs();
        // Only the first & becomes a block argument; a later one falls through to ordinary
        // argument parsing.
        if (builder.compare(RubyTokenTypes.tAMPER) && !amperSeen) {
          amperSeen = true;
          return CALL_ARGS.parseBlockToArg(builder);
        } else if (builder.compare(RubyTokenTypes.tSTAR) && !assocSeen) {
          starSeen.set(Boolean.valueOf(true));
          IElementType starResult = CALL_ARGS.parseArrayToArguments(builder);
          builder.passEOLs();
          return starResult;
        } else {

          final RMarker argMarker = builder.mark();
          IElementType result = ASSOC_OR_ARG.parse(builder);

          if (result == RubyElementTypes.ASSOC) {
            assocSeen = true;
            argMarker.drop();
            return result;
          }

          // A positional argument after a hash pair is reported but still parsed. It is then
          // extended into a command call or a longer expression that starts at argMarker.
          if (result != RubyElementTypes.ASSOC) {
            if (assocSeen) {
              builder.error(ErrorMsg.expected(RubyTokenTypes.tASSOC));
            }

            result = COMMAND_CALL_OR_ARG.parseWithLeadARG(builder, argMarker, result);
          }

          return result;
        }
      }
    };

    final RMarker marker = builder.mark();

    final int count = ListParsingUtil.parseCommaDelimitedExpressions(builder, parsingMethod, null, true);
    // When there are no items, the mark is rolled back and the builder is left as it was.
    if (count == 0) {
      marker.rollbackTo();
      return;
    }

    // After a splat no TRAILER is parsed; only line ends are skipped, and they fall outside the
    // list node.
    if (starSeen.get()) {
      marker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
      builder.passEOLs();
    } else {
      TRAILER.parse(builder);
      marker.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
    }
  }
}
