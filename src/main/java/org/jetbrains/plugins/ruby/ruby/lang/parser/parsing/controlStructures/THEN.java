/*
 * Consumes the separator between a condition and its body, as called from Unless. It returns
 * quietly at end of input or on an outer element token, and accepts then, or a terminator
 * optionally followed by then, skipping newlines afterwards. Otherwise it reports an error; with
 * Ruby 1.8 enabled a colon is accepted first, and the expected set in the message grows to match.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

class THEN implements RubyTokenTypes {
  private static final TokenSet TS_THEN18 = TokenSet.orSet(TokenBNF.tTERM_TOKENS, TokenSet.create(kTHEN), TokenBNF.tCOLONS);
  private static final TokenSet TS_THEN19 = TokenSet.orSet(TokenBNF.tTERM_TOKENS, TokenSet.create(kTHEN));


  public static void parse(final RBuilder b) {

    if (b.getTokenType() == null) {
      return;
    }

    if (b.compare(TokenBNF.tOUTER_ELEMENTS)) {
      return;
    }


    if (b.compareAndEat(kTHEN)) {
      b.passEOLs();
      return;
    }

    if (b.compareAndEat(TokenBNF.tTERM_TOKENS)) {
      b.compareAndEat(kTHEN);
      b.passEOLs();
      return;
    }

    if (!b.isRuby18enabled()) {
        b.error(ErrorMsg.expected(TS_THEN19, b));
    } else {
	    if (b.compareAndEatIgnoreEOL(TokenBNF.tCOLONS)) {
	      b.passEOLs();
              return;
            }
            b.error(ErrorMsg.expected(TS_THEN18, b));
    }
  }
}
