/*
 * Parses the optional pipe-delimited parameters of a block, for example "|a, b = 1, *r; x, y|". If
 * there is no opening pipe, nothing is consumed. Parameters reuse F_ARGS.ArglistParsingMethod, so
 * ordering errors match those of method definitions, but default values are parsed as PRIMARY.
 * After a semicolon, a list of block-local identifiers is parsed into its own node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.F_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PRIMARY;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * :opt_block_var
 */
public class OPT_BLOCK_VAR implements RubyTokenTypes {

  /**
   * Accepts only identifiers, skipping newlines before them; anything else returns EMPTY_INPUT
   * without consuming, which ends the locals list.
   */
  public static final ParsingMethod LOCALS_PARSING_METHOD = new ParsingMethod() {
      @Override
      public IElementType parse(RBuilder builder) {
        if (builder.compareIgnoreEOL(tIDENTIFIER)) {
          return builder.parseSingleToken(tIDENTIFIER, RubyElementTypes.IDENTIFIER);
        } else {
          return RubyElementTypes.EMPTY_INPUT;
        }
      }
    };

  public static void parse(RBuilder builder) {
    if (!builder.compareAndEatIgnoreEOL(tPIPE)) return;

    // Newlines are allowed after the opening pipe and before the closing one.
    builder.passEOLs();
    parseBlockArgs(builder);
    builder.passEOLs();

    builder.match(tPIPE);
  }

  private static void parseBlockArgs(RBuilder builder) {
    RMarker iteratorVariablesMarker = builder.mark();

    // Default values here use PRIMARY, a narrower rule than the ARG used for method definitions.
    ParsingMethod parsingMethod = new F_ARGS.ArglistParsingMethod() {
      @Override
      protected IElementType parsePredefinedValue(@NotNull RBuilder builder) {
        return PRIMARY.parse(builder);
      }
    };

    ListParsingUtil.parseCommaDelimitedExpressions(
      builder,
      parsingMethod,
      TokenBNF.tEND_PIPE,
      true
    );

    // Completed even when no parameters were parsed, so "||" still produces an empty
    // BLOCK_ARGUMENT_LIST.
    iteratorVariablesMarker.done(RubyElementTypes.BLOCK_ARGUMENT_LIST);

    if (builder.compareAndEat(tSEMICOLON)) {
      RMarker marker = builder.mark();
      int number = ListParsingUtil.parseCommaDelimitedExpressions(builder, LOCALS_PARSING_METHOD, TokenBNF.tEND_PIPE, true);
      // "|a;|" reports missing local variables but still completes an empty BLOCK_LOCAL_VARIABLES
      // node.
      if (number == 0) {
        builder.error(ErrorMsg.expected(RBundle.message("parsing.local.variables")));
      }
      marker.done(Ruby19ElementTypes.BLOCK_LOCAL_VARIABLES);
    }
  }
}
