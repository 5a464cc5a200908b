package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * term : ';' | '\n'
 * <p/>
 * Passes the terminators of a statement; reports when there is none.
 */
public class TERM implements RubyTokenTypes {
  public static void parse(RBuilder builder) {
    // Nothing is consumed when no terminator is present.
    if (!builder.compare(TokenBNF.tTERM_TOKENS)) {
      builder.error(ErrorMsg.expected(TokenBNF.tTERM_TOKENS, builder));
      return;
    }
    // Every terminator in a row is consumed, so "a;\n;\nb" leaves the builder at "b".
    while (builder.passEOLs() || builder.compareAndEat(tSEMICOLON)) {
      // all the terminators in a row
    }
  }
}
