/*
 * Parses numeric and symbol literals into tree nodes. parse first checks the token against the
 * literal start set. It sends integers and floats to private helpers, which also take an i, r or
 * ri suffix that comes right after the number, and it hands symbols to SYMBOL.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.FirstLastTokensBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class LITERAL implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (!builder.compare(FirstLastTokensBNF.tLITERAL_FIRST_TOKEN)) {
      return RubyElementTypes.EMPTY_INPUT;
    }
    if (builder.compare(tINTEGER)) {
      return parseIntegerLiteral(builder);
    }
    if (builder.compare(tFLOAT)) {
      return parseFloatLiteral(builder);
    }

    if (builder.compare(tSYMBEG)) {
      return SYMBOL.parse(builder);
    }
    // This is reached when the token is in the literal start set but is none of the three handled
    // kinds, so nothing is consumed.
    return RubyElementTypes.EMPTY_INPUT;
  }

  @NotNull
  private static IElementType parseIntegerLiteral(@NotNull RBuilder builder) {
    RMarker statementMarker = builder.mark();
    builder.match(tINTEGER);
    // A suffix is taken only when the next identifier's text is exactly i, r or ri; for 42r both
    // tokens end up in one INTEGER node, while any other identifier is left for the caller.
    if (builder.compare(tIDENTIFIER)) {
      String text = builder.getTokenText();
      if (text != null &&
          builder.getTokenLength() <= 2 &&
          ("i".equals(text) ||
           "r".equals(text) ||
           "ri".equals(text))) {
        builder.match(tIDENTIFIER);
      }

    }
    return statementMarker.done(RubyElementTypes.INTEGER);
  }

  @NotNull
  private static IElementType parseFloatLiteral(@NotNull RBuilder builder) {
    RMarker statementMarker = builder.mark();
    // The text is read before match moves past the token, because the suffix check below needs it
    // to look for an exponent.
    final String floatLiteral = builder.getTokenText();
    builder.match(tFLOAT);
    if (builder.compare(tIDENTIFIER)) {
      String text = builder.getTokenText();
      // i is accepted on any float, but r and ri are accepted only when the float text has no e or
      // E (null text counts as exponential); so 1.5r becomes one FLOAT node, while after 1e3 the r
      // is left unconsumed.
      if (text != null &&
          builder.getTokenLength() <= 2 &&
          ("i".equals(text) ||
           !isExponentialForm(floatLiteral) && // Exponential form is not valid for rational literals
           ("r".equals(text) ||
            "ri".equals(text)))) {
        builder.match(tIDENTIFIER);
      }
    }
    return statementMarker.done(RubyElementTypes.FLOAT);
  }

  /**
   * If {@code floatLiteral} is null or contains 'e' or 'E' symbols
   */
  private static boolean isExponentialForm(@Nullable final String floatLiteral) {
    return floatLiteral == null || floatLiteral.contains("e") || floatLiteral.contains("E");
  }
}
