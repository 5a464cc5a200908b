/*
 * Parses an optional else branch of a conditional. When the current token is not kELSE nothing is
 * consumed and EMPTY_INPUT is returned. Otherwise the else keyword and its statements are wrapped
 * in an ELSE_BLOCK inside a scope opened with kELSIF and kEND, which is closed after the marker is
 * done.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * else block of a conditional statement
 *
 * 12. opt_else    : '(k_ELSIF) if_tail
 * 13. |     'ELSE compstmt
 *             1  3
 *
 * THEN is parsed outside
 *
 */
public class OPT_ELSE implements RubyTokenTypes {
  private static final TokenSet TOKENS = TokenSet.create(kELSIF, kEND);
  @NotNull
  public static IElementType parse(final RBuilder b) {
     if (!b.compare(kELSE)) {
       return RubyElementTypes.EMPTY_INPUT; // no else
     }
     final RMarker elseBlock = b.mark();

    b.startScope(TOKENS);
    b.compareAndEat(kELSE); // t_else

    // The body stops at kEND or kENSURE; the enclosing statement, such as Unless, matches kEND
    // afterwards.
    COMPSTMT.parse(b, kEND, kENSURE);
    elseBlock.done(RubyElementTypes.ELSE_BLOCK);
    b.finishScope();
    return RubyElementTypes.ELSE_BLOCK;
  }
}
