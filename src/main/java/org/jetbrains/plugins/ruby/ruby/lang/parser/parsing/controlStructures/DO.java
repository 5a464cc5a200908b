/*
 * Consumes the separator between a loop condition and its body. It takes kDO, or one or more
 * newlines and semicolons optionally followed by kDO. Trailing newlines are skipped in both cases.
 * Any other token is reported as expecting TS_DO.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * do : term | kDO_COND
 * <p/>
 * What separates the condition of a loop from its body.
 */
class DO implements RubyTokenTypes {
  private static final TokenSet TS_DO = TokenSet.orSet(TokenBNF.tTERM_TOKENS, TokenSet.create(kDO));

  public static void parse(final RBuilder builder) {
    if (builder.compareAndEat(kDO)) {
      builder.passEOLs();
      return;
    }
    if (builder.compare(TokenBNF.tTERM_TOKENS)) {
      while (builder.passEOLs() || builder.compareAndEat(tSEMICOLON)) {
        // all the terminators
      }
      // After terminators the kDO is optional, so both "x;" and "x; do" are accepted before the
      // body.
      builder.compareAndEat(kDO);
      builder.passEOLs();
      return;
    }
    builder.error(ErrorMsg.expected(TS_DO, builder));
  }
}
