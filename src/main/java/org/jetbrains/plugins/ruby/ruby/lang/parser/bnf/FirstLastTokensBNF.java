/*
 * Builds the first-token sets as a chain. Each set takes the one before it and adds tokens:
 * primary, then arg, command, command call, expression and statement. A grammar change to an inner
 * rule therefore reaches every outer set on its own. Beside the chain, two sets describe call
 * arguments and bracketed index arguments, both derived from the arg set.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.bnf;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;

/**
 * The tokens that may begin each construct of the grammar. The parsing methods test them before
 * trying a rule, so that a rule which cannot apply consumes nothing.
 */
public interface FirstLastTokensBNF extends TokenBNF {
  /**
   * Only numbers and symbol starts are here; strings, regexps and word lists come in through their
   * own BEGINNINGS sets in the primary set.
   */
  TokenSet tLITERAL_FIRST_TOKEN = TokenSet.create(RubyTokenTypes.tINTEGER, RubyTokenTypes.tFLOAT, RubyTokenTypes.tSYMBEG);

  TokenSet tLHS_FIRST_TOKEN = TokenSet.orSet(tVARIABLES, tREFS, TokenSet.create(
    RubyTokenTypes.tCOLON3, RubyTokenTypes.tLPAREN, RubyTokenTypes.tLPAREN_ARG, RubyTokenTypes.tFID));

  /**
   * Besides tokens, the keywords that open compound statements such as class, def, if and case
   * start a primary, because these constructs are expressions in Ruby.
   */
  TokenSet tPRIMARY_FIRST_TOKEN = TokenSet.orSet(tLITERAL_FIRST_TOKEN, tSTRINGS_BEGINNINGS, tREGEXP_BEGINNINGS,
                                                 tWORDS_BEGINNINGS, tSYMBOLS_BEGINNINGS, tVARIABLES, tREFS, tLPARENS,
                                                 tLBRACES, tLBRACKS, TokenSet.create(
    RubyTokenTypes.tHEREDOC_ID, Ruby19TokenTypes.tONE_CHARACTER_STRING, RubyTokenTypes.tFID, RubyTokenTypes.tCOLON3,
    Ruby19TokenTypes.tARROW, RubyTokenTypes.kCLASS, RubyTokenTypes.kMODULE, RubyTokenTypes.kDEF, RubyTokenTypes.kIF,
    RubyTokenTypes.kUNLESS, RubyTokenTypes.kWHILE, RubyTokenTypes.kUNTIL, RubyTokenTypes.kCASE, RubyTokenTypes.kFOR,
    RubyTokenTypes.kBEGIN, RubyTokenTypes.kRETURN, RubyTokenTypes.kBREAK, RubyTokenTypes.kNEXT, RubyTokenTypes.kREDO,
    RubyTokenTypes.kRETRY, RubyTokenTypes.kYIELD, RubyTokenTypes.kDEFINED, RubyTokenTypes.kSUPER, RubyTokenTypes.kNOT));

  /**
   * Adds unary operators and beginless range tokens, so "-x", "!x", "~x" and a range with no start
   * begin an arg.
   */
  TokenSet tARG_FIRST_TOKEN = TokenSet.orSet(tPRIMARY_FIRST_TOKEN, tBEGINLESS_RANGE_TOKENS, TokenSet.create(
    RubyTokenTypes.tUPLUS, RubyTokenTypes.tUMINUS, RubyTokenTypes.tEXCLAMATION, RubyTokenTypes.tTILDE));

  /**
   * The same set object as tARG_FIRST_TOKEN, not a copy.
   */
  TokenSet tCOMMAND_FIRST_TOKENS = tARG_FIRST_TOKEN;

  TokenSet tCOMMAND_CALL_FIRST_TOKENS = TokenSet.orSet(tCOMMAND_FIRST_TOKENS, TokenSet.create(RubyTokenTypes.kNOT));

  TokenSet tEXPR_FIRST_TOKENS = TokenSet.orSet(tCOMMAND_CALL_FIRST_TOKENS, TokenSet.create(RubyTokenTypes.kNOT));

  /**
   * A statement may also open with alias, undef, BEGIN, END or a leading "*", as in "*a, b =
   * list".
   */
  TokenSet tSTMT_FIRST_TOKENS = TokenSet.orSet(tEXPR_FIRST_TOKENS, TokenSet.create(
    RubyTokenTypes.kALIAS, RubyTokenTypes.kUNDEF, RubyTokenTypes.klBEGIN, RubyTokenTypes.klEND, RubyTokenTypes.tSTAR));

  /**
   * A "{" after a command is its block, never a hash argument.
   */
  TokenSet tCALL_ARG_FIRST_TOKEN = TokenSet.orSet(TokenSet.andNot(tARG_FIRST_TOKEN, TokenSet.create(RubyTokenTypes.tLBRACE)),
                                                  TokenSet.create(RubyTokenTypes.tSTAR, RubyTokenTypes.tAMPER,
                                                                  Ruby19TokenTypes.tDOUBLE_STAR));

  /**
   * Inside brackets an index may also begin with "*", "**" or "&".
   */
  TokenSet tAREF_ARGS_FIRST_TOKENS = TokenSet.orSet(tARG_FIRST_TOKEN, TokenSet.create(
    RubyTokenTypes.tSTAR, RubyTokenTypes.tAMPER, Ruby19TokenTypes.tDOUBLE_STAR, RubyTokenTypes.kNOT));
}
