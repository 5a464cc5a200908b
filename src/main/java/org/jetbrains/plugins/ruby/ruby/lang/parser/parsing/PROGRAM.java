package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * program : compstmt
 * <p/>
 * The whole file is one compound statement; a token that closes nothing is marked and skipped, so
 * that every token of the file lands in the tree.
 */
public class PROGRAM implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker marker = builder.mark();
    while (true) {
      // No token ends the top level, so parseSTMTS returns only at the end of input or at a scope
      // stopper.
      COMPSTMT.parseSTMTS(builder, TokenSet.EMPTY);
      final IElementType type = builder.getTokenType();
      if (type == null) break;
      // The stopper is marked and consumed, so each round advances and the loop ends at the end of
      // input.
      final RMarker error = builder.mark();
      builder.advanceLexer();
      error.error(ErrorMsg.unexpected(type));
    }
    return marker.done(RubyElementTypes.COMPOUND_STATEMENT);
  }
}
