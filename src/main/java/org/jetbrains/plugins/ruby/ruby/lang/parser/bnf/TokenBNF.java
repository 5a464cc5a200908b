/*
 * Groups the Ruby lexer's token types into constant TokenSets that the parser, formatter and other
 * editor features test tokens against. Composite sets are unions built with TokenSet.orSet from
 * simpler sets declared above them. A token added to a base set therefore also reaches every set
 * built from it: one added to tCOMPARISON_OPS, for example, joins tBINARY_OPS, tMATCH_OPS and
 * tCONTINUATION_INDENT. As interface fields they are implicitly public static final and are built
 * once, in textual order, when the interface is initialized. Because of that order, a set must be
 * declared before any set that unions it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.bnf;

import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;

/**
 * Sets of Ruby tokens used by the parser and by the editor features around it.
 */
public interface TokenBNF {
  /**
   * Mixes the Ruby lexer's own whitespace and line-continuation tokens with the platform's generic
   * TokenType.WHITE_SPACE, so a test against this set treats all three alike.
   */
  TokenSet tWHITESPACES = TokenSet.create(RubyTokenTypes.tWHITE_SPACE, RubyTokenTypes.tLINE_CONTINUATION, TokenType.WHITE_SPACE);
  /**
   * tEND_MARKER is counted with the comment tokens, so anything skipping comments skips it too.
   */
  TokenSet tCOMMENTS = TokenSet.create(RubyTokenTypes.TLINE_COMMENT, RubyTokenTypes.tBLOCK_COMMENT, RubyTokenTypes.tEND_MARKER);
  TokenSet tWHITESPACES_OR_COMMENTS = TokenSet.orSet(tWHITESPACES, tCOMMENTS);

  /**
   * These keywords are also members of tVARIABLES and of kALL_KEYWORDS, so they are accepted both
   * as values and as method names.
   */
  TokenSet kPSEUDO_CONSTANTS = TokenSet.create(RubyTokenTypes.kSELF, RubyTokenTypes.kNIL, RubyTokenTypes.kTRUE,
                                               RubyTokenTypes.kFALSE, RubyTokenTypes.k__FILE__, RubyTokenTypes.k__LINE__,
                                               RubyTokenTypes.k__ENCODING__);

  /**
   * The modifier forms are token types distinct from kIF, kUNLESS and so on. A set holding only
   * one form misses the other, which is why STMT accepts both after a bare jump.
   */
  TokenSet kMOD_KEYWORDS = TokenSet.create(RubyTokenTypes.kIF_MOD, RubyTokenTypes.kUNLESS_MOD, RubyTokenTypes.kWHILE_MOD,
                                           RubyTokenTypes.kUNTIL_MOD, RubyTokenTypes.kRESCUE_MOD);

  /**
   * The union of the pseudo-constants, the modifier keywords and the plain keywords. tFNAME builds
   * on it so that a keyword is accepted where a method name is expected.
   */
  TokenSet kALL_KEYWORDS = TokenSet.orSet(kPSEUDO_CONSTANTS, kMOD_KEYWORDS, TokenSet.create(
    RubyTokenTypes.kALIAS, RubyTokenTypes.kAND, RubyTokenTypes.kBEGIN, RubyTokenTypes.klBEGIN, RubyTokenTypes.kBREAK,
    RubyTokenTypes.kCASE, RubyTokenTypes.kCLASS, RubyTokenTypes.kDEF, RubyTokenTypes.kDEFINED, RubyTokenTypes.kDO,
    RubyTokenTypes.kELSE, RubyTokenTypes.kELSIF, RubyTokenTypes.kEND, RubyTokenTypes.klEND, RubyTokenTypes.kENSURE,
    RubyTokenTypes.kFOR, RubyTokenTypes.kIF, RubyTokenTypes.kIN, RubyTokenTypes.kMODULE, RubyTokenTypes.kNEXT,
    RubyTokenTypes.kNOT, RubyTokenTypes.kOR, RubyTokenTypes.kREDO, RubyTokenTypes.kRESCUE, RubyTokenTypes.kRETRY,
    RubyTokenTypes.kRETURN, RubyTokenTypes.kSUPER, RubyTokenTypes.kTHEN, RubyTokenTypes.kUNDEF, RubyTokenTypes.kUNLESS,
    RubyTokenTypes.kUNTIL, RubyTokenTypes.kWHEN, RubyTokenTypes.kWHILE, RubyTokenTypes.kYIELD));

  /**
   * COMPSTMT checks this set after each statement to decide whether a statement-end error is due;
   * TERM reports an error when the current token is not in it.
   */
  TokenSet tTERM_TOKENS = TokenSet.create(RubyTokenTypes.tSEMICOLON, RubyTokenTypes.tEOL);
  TokenSet tCOLONS = TokenSet.create(RubyTokenTypes.tCOLON);
  /**
   * Holds the same three tokens as tDOT_OR_COLON below; tDOTQ comes from the Ruby 1.9 token types.
   */
  TokenSet tCALL = TokenSet.create(RubyTokenTypes.tDOT, Ruby19TokenTypes.tDOTQ, RubyTokenTypes.tCOLON2);

  /**
   * STMT.isParenthesizedLHS counts each of these three as opening a nesting level, while only
   * tRPAREN closes one.
   */
  TokenSet tLPARENS = TokenSet.create(RubyTokenTypes.tLPAREN, RubyTokenTypes.tfLPAREN, RubyTokenTypes.tLPAREN_ARG);
  TokenSet tLBRACKS = TokenSet.create(RubyTokenTypes.tLBRACK, RubyTokenTypes.tfLBRACK);
  TokenSet tLBRACES = TokenSet.create(RubyTokenTypes.tLBRACE, RubyTokenTypes.tfLBRACE);
  /**
   * Despite its name, this set holds every closer, including tSTRING_DEND; tCLOSING_TOKENS below
   * is the same set without tSTRING_DEND.
   */
  TokenSet tRBRACES = TokenSet.create(RubyTokenTypes.tRPAREN, RubyTokenTypes.tRBRACK, RubyTokenTypes.tRBRACE, RubyTokenTypes.tSTRING_DEND);
  /**
   * Where a list of arguments ends when its elements are recovered after errors: at the closing
   * parenthesis, or at the end of the statement when there is none.
   */
  TokenSet tEND_PAREN = TokenSet.create(RubyTokenTypes.tRPAREN, RubyTokenTypes.tEOL, RubyTokenTypes.tSEMICOLON);
  /**
   * Only the brace, unlike tEND_PAREN, which also stops at the end of the statement.
   */
  TokenSet tEND_BRACE = TokenSet.create(RubyTokenTypes.tRBRACE);
  /**
   * Where the parameters of a block end: at the closing pipe, or at the ";" before its block-local
   * variables.
   */
  TokenSet tEND_PIPE = TokenSet.create(RubyTokenTypes.tPIPE, RubyTokenTypes.tBIT_OR, RubyTokenTypes.tSEMICOLON);
  TokenSet tCLOSING_TOKENS = TokenSet.create(RubyTokenTypes.tRPAREN, RubyTokenTypes.tRBRACK, RubyTokenTypes.tRBRACE);
  /**
   * The two tokens that open a code block after a call: a brace or do.
   */
  TokenSet tCODE_BLOCK_BEG_TOKENS = TokenSet.create(RubyTokenTypes.tLBRACE, RubyTokenTypes.kDO);

  /**
   * tASSGNS is tOP_ASGNS plus the plain tASSGN. BooleanExpression tests this wider set to tell
   * whether a right operand is being assigned.
   */
  TokenSet tASSGNS = TokenSet.create(RubyTokenTypes.tASSGN, RubyTokenTypes.tOP_ASGN, RubyTokenTypes.tAND_OP_ASGN,
                                     RubyTokenTypes.tOR_OP_ASGN);
  TokenSet tOP_ASGNS = TokenSet.create(RubyTokenTypes.tOP_ASGN, RubyTokenTypes.tAND_OP_ASGN, RubyTokenTypes.tOR_OP_ASGN);
  TokenSet tRANGE_TOKENS = TokenSet.create(RubyTokenTypes.tDOT2, RubyTokenTypes.tDOT3);
  /**
   * The beginless forms are separate token types from tDOT2 and tDOT3, so a test for range
   * operators needs both sets.
   */
  TokenSet tBEGINLESS_RANGE_TOKENS = TokenSet.create(RubyTokenTypes.tBDOT2, RubyTokenTypes.tBDOT3);
  /**
   * "..." that forwards the arguments (2.7), at the start of an expression or not.
   */
  TokenSet tARGS_FORWARD = TokenSet.create(RubyTokenTypes.tDOT3, RubyTokenTypes.tBDOT3);

  /**
   * All three bit operators share this set, though BooleanExpression splits them into two
   * precedence levels: | and ^ bind looser than &.
   */
  TokenSet tBIT_OPS = TokenSet.create(RubyTokenTypes.tBIT_AND, RubyTokenTypes.tBIT_OR, RubyTokenTypes.tXOR);
  TokenSet tSHIFT_OPS = TokenSet.create(RubyTokenTypes.tLSHFT, RubyTokenTypes.tRSHFT);
  TokenSet tADD_OPS = TokenSet.create(RubyTokenTypes.tPLUS, RubyTokenTypes.tMINUS);
  /**
   * Holds tMULT, not tSTAR; tSTAR appears only in tOPS, as a method name.
   */
  TokenSet tMULT_OPS = TokenSet.create(RubyTokenTypes.tMULT, RubyTokenTypes.tDIV, RubyTokenTypes.tPERC);
  TokenSet tCOMPARISON_OPS = TokenSet.create(RubyTokenTypes.tLT, RubyTokenTypes.tGT, RubyTokenTypes.tLEQ, RubyTokenTypes.tGEQ);
  /**
   * Includes <=>, =~ and !~ besides the equalities; BooleanExpression parses this whole set at one
   * level, just looser than tCOMPARISON_OPS.
   */
  TokenSet tEQUALITY_OPS = TokenSet.create(RubyTokenTypes.tCMP, RubyTokenTypes.tEQ, RubyTokenTypes.tEQQ, RubyTokenTypes.tNEQ,
                                           RubyTokenTypes.tMATCH, RubyTokenTypes.tNMATCH);
  /**
   * Mixes && and || with the keywords and/or, which bind at different levels: EXPR handles the
   * keywords, BooleanExpression the symbols.
   */
  TokenSet tBOOL_OPS = TokenSet.create(RubyTokenTypes.tAND, RubyTokenTypes.tOR, RubyTokenTypes.kAND, RubyTokenTypes.kOR);
  /**
   * The union of all binary operators, with tPOW as the only member not in a named group;
   * tCONTINUATION_INDENT builds on it.
   */
  TokenSet tBINARY_OPS = TokenSet.orSet(tBIT_OPS, tSHIFT_OPS, tADD_OPS, tMULT_OPS, tCOMPARISON_OPS, tEQUALITY_OPS, tBOOL_OPS,
                                        TokenSet.create(RubyTokenTypes.tPOW));

  /**
   * Operators that may name a method, as in "def +(other)" or ":<=>".
   */
  TokenSet tOPS = TokenSet.create(
    RubyTokenTypes.tPLUS, RubyTokenTypes.tMINUS, RubyTokenTypes.tMULT, RubyTokenTypes.tSTAR, RubyTokenTypes.tDIV,
    RubyTokenTypes.tPERC, RubyTokenTypes.tPOW, Ruby19TokenTypes.tDOUBLE_STAR, RubyTokenTypes.tEQ, RubyTokenTypes.tEQQ,
    RubyTokenTypes.tNEQ, RubyTokenTypes.tMATCH, RubyTokenTypes.tNMATCH, RubyTokenTypes.tLT, RubyTokenTypes.tGT,
    RubyTokenTypes.tLEQ, RubyTokenTypes.tGEQ, RubyTokenTypes.tCMP, RubyTokenTypes.tLSHFT, RubyTokenTypes.tRSHFT,
    RubyTokenTypes.tBIT_AND, RubyTokenTypes.tAMPER, RubyTokenTypes.tBIT_OR, RubyTokenTypes.tPIPE, RubyTokenTypes.tXOR,
    RubyTokenTypes.tTILDE, RubyTokenTypes.tEXCLAMATION, RubyTokenTypes.tAREF, RubyTokenTypes.tASET,
    RubyTokenTypes.tUPLUS, RubyTokenTypes.tUMINUS, RubyTokenTypes.tUPLUS_OP, RubyTokenTypes.tUMINUS_OP,
    RubyTokenTypes.tUTILDE_OP, RubyTokenTypes.tNOT_OP);

  TokenSet tOPERATION = TokenSet.create(RubyTokenTypes.tIDENTIFIER, RubyTokenTypes.tCONSTANT, RubyTokenTypes.tFID);
  /**
   * tOPERATION plus the operator tokens, so a name after a call may be either an identifier or an
   * operator such as +.
   */
  TokenSet tOPERATION2 = TokenSet.orSet(tOPERATION, tOPS);

  /**
   * Everything that may follow "def", "alias" or "undef" as a method name; keywords are names there too.
   */
  TokenSet tFNAME = TokenSet.orSet(tOPERATION, tOPS, kALL_KEYWORDS);

  TokenSet tREFS = TokenSet.create(RubyTokenTypes.tBACK_REF, RubyTokenTypes.tNTH_REF);
  TokenSet tVARS = TokenSet.create(RubyTokenTypes.tIVAR, RubyTokenTypes.tGVAR, RubyTokenTypes.tCVAR);
  /**
   * Besides the sigil variables this admits plain identifiers, constants, numbered block
   * parameters, the pseudo-constants and kSUPER.
   */
  TokenSet tVARIABLES = TokenSet.orSet(tVARS, kPSEUDO_CONSTANTS, TokenSet.create(
    RubyTokenTypes.tIDENTIFIER, RubyTokenTypes.tCONSTANT, RubyTokenTypes.tNUMPARAM, RubyTokenTypes.kSUPER));
  /**
   * Only tIDENTIFIER may name a normal formal argument.
   */
  TokenSet tF_NORMARGS = TokenSet.create(RubyTokenTypes.tIDENTIFIER);

  /**
   * What may follow "#" in an interpolated literal.
   */
  TokenSet tSTRING_DVAR = TokenSet.orSet(tVARS, tREFS, TokenSet.create(RubyTokenTypes.tNUMPARAM));

  /**
   * The content tokens of every literal kind, strings through heredocs, including both valid and
   * invalid escape sequences.
   */
  TokenSet tSTRING_LIKE_CONTENTS = TokenSet.create(
    RubyTokenTypes.tSTRING_CONTENT, RubyTokenTypes.tREGEXP_CONTENT, RubyTokenTypes.tWORDS_CONTENT,
    Ruby19TokenTypes.tSYMBOLS_CONTENT, RubyTokenTypes.tHEREDOC_CONTENT, RubyTokenTypes.tESCAPE_SEQUENCE,
    RubyTokenTypes.tINVALID_ESCAPE_SEQUENCE);
  /**
   * The two tokens that start a substitution; the closing tSTRING_DEND is not here but is in
   * tEXPR_SUBT_TOKENS.
   */
  TokenSet tSUBSTITUTION_TOKENS = TokenSet.create(RubyTokenTypes.tSTRING_DBEG, RubyTokenTypes.tSTRING_DVAR);

  TokenSet tSTRINGS_BEGINNINGS = TokenSet.create(RubyTokenTypes.tDOUBLE_QUOTED_STRING_BEG,
                                                 RubyTokenTypes.tSINGLE_QUOTED_STRING_BEG, RubyTokenTypes.tXSTRING_BEG);
  TokenSet tSTRING_DELIMITERS = TokenSet.orSet(tSTRINGS_BEGINNINGS, TokenSet.create(RubyTokenTypes.tSTRING_END));
  /**
   * Each literal kind gets a set of the same shape: its beginnings, the substitution tokens, its
   * content, its end and both escape kinds. The regexp, words and symbols sets below repeat this
   * pattern.
   */
  TokenSet tSTRING_TOKENS = TokenSet.orSet(tSTRINGS_BEGINNINGS, tSUBSTITUTION_TOKENS, TokenSet.create(
    RubyTokenTypes.tSTRING_CONTENT, RubyTokenTypes.tSTRING_END, RubyTokenTypes.tESCAPE_SEQUENCE, RubyTokenTypes.tINVALID_ESCAPE_SEQUENCE));

  TokenSet tREGEXP_BEGINNINGS = TokenSet.create(RubyTokenTypes.tREGEXP_BEG);
  TokenSet tREGEXP_TOKENS = TokenSet.orSet(tREGEXP_BEGINNINGS, tSUBSTITUTION_TOKENS, TokenSet.create(
    RubyTokenTypes.tREGEXP_CONTENT, RubyTokenTypes.tREGEXP_END, RubyTokenTypes.tESCAPE_SEQUENCE, RubyTokenTypes.tINVALID_ESCAPE_SEQUENCE));

  TokenSet tWORDS_BEGINNINGS = TokenSet.create(RubyTokenTypes.tWORDS_BEG, RubyTokenTypes.tQWORDS_BEG);
  TokenSet tWORDS_TOKENS = TokenSet.orSet(tWORDS_BEGINNINGS, tSUBSTITUTION_TOKENS, TokenSet.create(
    RubyTokenTypes.tWORDS_CONTENT, RubyTokenTypes.tWORDS_END, RubyTokenTypes.tESCAPE_SEQUENCE, RubyTokenTypes.tINVALID_ESCAPE_SEQUENCE));

  TokenSet tSYMBOLS_BEGINNINGS = TokenSet.create(Ruby19TokenTypes.tSYMBOLS_BEG, Ruby19TokenTypes.tQSYMBOLS_BEG);
  TokenSet tSYMBOLS_TOKENS = TokenSet.orSet(tSYMBOLS_BEGINNINGS, tSUBSTITUTION_TOKENS, TokenSet.create(
    Ruby19TokenTypes.tSYMBOLS_CONTENT, Ruby19TokenTypes.tSYMBOLS_END, RubyTokenTypes.tESCAPE_SEQUENCE, RubyTokenTypes.tINVALID_ESCAPE_SEQUENCE));

  TokenSet tHEREDOC_ENDS = TokenSet.create(RubyTokenTypes.tHEREDOC_END, RubyTokenTypes.tHEREDOC_INDENTED_END);
  /**
   * Unlike the other literal sets this has no beginning or end token, since a heredoc body follows
   * the line of its id; the ends are in tHEREDOC_ENDS.
   */
  TokenSet tHEREDOC_TOKENS = TokenSet.orSet(tSUBSTITUTION_TOKENS, TokenSet.create(
    RubyTokenTypes.tHEREDOC_CONTENT, RubyTokenTypes.tESCAPE_SEQUENCE, RubyTokenTypes.tINVALID_ESCAPE_SEQUENCE));
  /**
   * A heredoc body follows the line of its id: it starts with content, a substitution or at once with its end.
   */
  TokenSet tHEREDOC_VALUE_BEGINNINGS = TokenSet.orSet(tHEREDOC_TOKENS, tHEREDOC_ENDS);

  /**
   * Tokens of other languages around embedded Ruby: the outer elements of the registered template integrations.
   */
  TokenSet tOUTER_ELEMENTS = TemplateIntegrationUtils.getInstance().computeOuterElements();

  /**
   * Tokens after which a continued expression on the next line is indented.
   */
  TokenSet tCONTINUATION_INDENT = TokenSet.orSet(tBINARY_OPS, tASSGNS, TokenSet.create(
    RubyTokenTypes.tASSOC, RubyTokenTypes.tCOMMA, RubyTokenTypes.tDOT, Ruby19TokenTypes.tDOTQ, RubyTokenTypes.tQUESTION,
    RubyTokenTypes.tCOLON));

  // groups of tokens that the formatter spaces alike
  TokenSet tNUMBERS = TokenSet.create(RubyTokenTypes.tINTEGER, RubyTokenTypes.tFLOAT);
  /**
   * Both pipe token types, as in tEND_PIPE, so code matching a block's pipes accepts either form.
   */
  TokenSet tPIPES = TokenSet.create(RubyTokenTypes.tPIPE, RubyTokenTypes.tBIT_OR);
  TokenSet tDOT_OR_COLON = TokenSet.create(RubyTokenTypes.tDOT, Ruby19TokenTypes.tDOTQ, RubyTokenTypes.tCOLON2);
  /**
   * tSUBSTITUTION_TOKENS plus the closing tSTRING_DEND.
   */
  TokenSet tEXPR_SUBT_TOKENS = TokenSet.create(RubyTokenTypes.tSTRING_DBEG, RubyTokenTypes.tSTRING_DEND, RubyTokenTypes.tSTRING_DVAR);
  /**
   * The two precedence levels from which BooleanExpression builds BOOL_MATCHING_EXPRESSION.
   */
  TokenSet tMATCH_OPS = TokenSet.orSet(tCOMPARISON_OPS, tEQUALITY_OPS);
  /**
   * tBINARY_OPS without the comparison and equality operators and without the keywords and/or; the
   * symbols && and || remain.
   */
  TokenSet OTHER_BINARY_OPERATORS = TokenSet.orSet(tBIT_OPS, tSHIFT_OPS, tADD_OPS, tMULT_OPS, TokenSet.create(
    RubyTokenTypes.tPOW, RubyTokenTypes.tAND, RubyTokenTypes.tOR));
  /**
   * The keyword not is grouped with the symbolic unary operators.
   */
  TokenSet tUNARY_OPS = TokenSet.create(RubyTokenTypes.tUPLUS, RubyTokenTypes.tUMINUS, RubyTokenTypes.tEXCLAMATION,
                                        RubyTokenTypes.tTILDE, RubyTokenTypes.kNOT);
}
