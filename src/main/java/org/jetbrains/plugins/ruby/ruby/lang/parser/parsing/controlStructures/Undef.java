/*
 * Parses undef followed by a comma-separated list of method names. parse marks the keyword and
 * delegates the list to parseUndefList, which wraps every item parsed by PARSING_METHOD in one
 * LIST_OF_EXPRESSIONS. Each item is first tried as an FNAME and, if that yields EMPTY_INPUT, falls
 * back to SYMBOL.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.SYMBOL;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.FNAME;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * Cancel definitions of method specified by symbol or alias table
 *
 * undef   : <<<undef_mlist>>>
 */
public class Undef implements RubyTokenTypes {

  /**
   * Item parser for the list; it returns whatever FNAME or SYMBOL returned, so an item may still
   * come back as EMPTY_INPUT.
   */
  private static final ParsingMethod PARSING_METHOD = new ParsingMethod() {
    @Override
    @NotNull
    public IElementType parse(final RBuilder builder) {
      final IElementType name = FNAME.parse(builder);
      if (name != RubyElementTypes.EMPTY_INPUT) {
          return name;
      }
      return SYMBOL.parse(builder);
    }
  };

  // KUNDEF undef_mlist
  @NotNull
  public static IElementType parse(final RBuilder builder) {
    final RMarker statementMark = builder.mark();
    builder.match(kUNDEF);
    if (parseUndefList(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    statementMark.done(RubyElementTypes.UNDEF_STATEMENT);
    return RubyElementTypes.UNDEF_STATEMENT;
  }

  // undef_mlist     : undef_mlist ',' symbol
  @NotNull
  public static IElementType parseUndefList(final RBuilder builder) {
    final RMarker listMark = builder.mark();
    // Only the count of parsed items is used; zero items, as in a bare undef, gets an error while
    // the list node is still closed.
    final int undefNumber = ListParsingUtil.parseCommaDelimitedExpressions(builder, PARSING_METHOD, null);
    if (undefNumber == 0) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    listMark.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
    return RubyElementTypes.LIST_OF_EXPRESSIONS;
  }
}
