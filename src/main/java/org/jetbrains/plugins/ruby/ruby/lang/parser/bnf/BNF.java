package org.jetbrains.plugins.ruby.ruby.lang.parser.bnf;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;

/**
 * Token sets of the grammar, with the keyword set and the tokens after which an expression begins.
 */
public interface BNF extends TokenBNF {
  /**
   * This is the same set as kALL_KEYWORDS, pseudo constants and modifier forms included. Callers
   * of BNF get it under this name, and a change to the keyword list belongs in TokenBNF.
   */
  TokenSet kKEYWORDS = kALL_KEYWORDS;

  /**
   * Tokens after which the next token begins a new expression or statement.
   */
  TokenSet tEXPR_BEG_AFTER_TOKENS = TokenSet.orSet(tTERM_TOKENS, tBINARY_OPS, tASSGNS, tLPARENS, tLBRACKS, tLBRACES,
                                                   kMOD_KEYWORDS, TokenSet.create(
    RubyTokenTypes.tCOMMA, RubyTokenTypes.tASSOC, RubyTokenTypes.tQUESTION, RubyTokenTypes.tCOLON, RubyTokenTypes.tPIPE,
    RubyTokenTypes.tEXCLAMATION, RubyTokenTypes.tSTRING_DBEG, RubyTokenTypes.kDO, RubyTokenTypes.kTHEN,
    RubyTokenTypes.kELSE, RubyTokenTypes.kELSIF, RubyTokenTypes.kIF, RubyTokenTypes.kUNLESS, RubyTokenTypes.kWHILE,
    RubyTokenTypes.kUNTIL, RubyTokenTypes.kWHEN, RubyTokenTypes.kIN, RubyTokenTypes.kCASE, RubyTokenTypes.kNOT,
    RubyTokenTypes.kRETURN, RubyTokenTypes.kBREAK, RubyTokenTypes.kNEXT, RubyTokenTypes.kBEGIN, RubyTokenTypes.kENSURE,
    RubyTokenTypes.kRESCUE, RubyTokenTypes.kAND, RubyTokenTypes.kOR, Ruby19TokenTypes.tARROW));
}
