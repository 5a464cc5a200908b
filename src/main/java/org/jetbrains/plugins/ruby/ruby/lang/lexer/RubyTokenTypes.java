/*
 * Declares one distinct RubyElementType per kind of Ruby token; the lexer returns these instances,
 * and callers compare them by identity. AbstractRubyLexer looks keywords up by the type's
 * toString, which is its debug name, so renaming a keyword's debug name stops that word from being
 * recognised. The modifier keywords and types such as "( of call" or "unary -" are not in that
 * lookup; the lexer picks them from context.
 */
package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;

/**
 * Token types of the Ruby lexer. The debug name is the token's text where it has one.
 */
public interface RubyTokenTypes {
  // Keywords
  IElementType kALIAS = new RubyElementType("alias", null);
  IElementType kAND = new RubyElementType("and", null);
  IElementType kBEGIN = new RubyElementType("begin", null);
  IElementType klBEGIN = new RubyElementType("BEGIN", null);
  IElementType kBREAK = new RubyElementType("break", null);
  IElementType kCASE = new RubyElementType("case", null);
  IElementType kCLASS = new RubyElementType("class", null);
  IElementType kDEF = new RubyElementType("def", null);
  /**
   * The lexer takes a trailing "?" into a name unless it is followed by an "=" that is not part of
   * "==", "=~" or "=>". So "defined?(x)" yields the text "defined?" and matches this keyword.
   */
  IElementType kDEFINED = new RubyElementType("defined?", null);
  IElementType kDO = new RubyElementType("do", null);
  IElementType kELSE = new RubyElementType("else", null);
  IElementType kELSIF = new RubyElementType("elsif", null);
  /**
   * Closes one counted block; when the count falls back to its value at a def, the locals from
   * before that def return.
   */
  IElementType kEND = new RubyElementType("end", null);
  IElementType klEND = new RubyElementType("END", null);
  IElementType kENSURE = new RubyElementType("ensure", null);
  IElementType kFALSE = new RubyElementType("false", null);
  IElementType kFOR = new RubyElementType("for", null);
  IElementType kIF = new RubyElementType("if", null);
  /**
   * Chosen for "if" outside the start of a statement, e.g. "return if x" (after return) or "x = 1
   * if y".
   */
  IElementType kIF_MOD = new RubyElementType("if modifier", null);
  IElementType kIN = new RubyElementType("in", null);
  IElementType kMODULE = new RubyElementType("module", null);
  IElementType kNEXT = new RubyElementType("next", null);
  IElementType kNIL = new RubyElementType("nil", null);
  IElementType kNOT = new RubyElementType("not", null);
  IElementType kOR = new RubyElementType("or", null);
  IElementType kREDO = new RubyElementType("redo", null);
  IElementType kRESCUE = new RubyElementType("rescue", null);
  IElementType kRESCUE_MOD = new RubyElementType("rescue modifier", null);
  IElementType kRETRY = new RubyElementType("retry", null);
  IElementType kRETURN = new RubyElementType("return", null);
  IElementType kSELF = new RubyElementType("self", null);
  IElementType kSUPER = new RubyElementType("super", null);
  IElementType kTHEN = new RubyElementType("then", null);
  IElementType kTRUE = new RubyElementType("true", null);
  IElementType kUNDEF = new RubyElementType("undef", null);
  IElementType kUNLESS = new RubyElementType("unless", null);
  IElementType kUNLESS_MOD = new RubyElementType("unless modifier", null);
  IElementType kUNTIL = new RubyElementType("until", null);
  IElementType kUNTIL_MOD = new RubyElementType("until modifier", null);
  IElementType kWHEN = new RubyElementType("when", null);
  IElementType kWHILE = new RubyElementType("while", null);
  IElementType kWHILE_MOD = new RubyElementType("while modifier", null);
  IElementType kYIELD = new RubyElementType("yield", null);
  IElementType k__FILE__ = new RubyElementType("__FILE__", null);
  IElementType k__LINE__ = new RubyElementType("__LINE__", null);
  IElementType k__ENCODING__ = new RubyElementType("__ENCODING__", null);

  // Names and variables
  IElementType tIDENTIFIER = new RubyElementType("identifier", null);
  /**
   * A name ending in "?" or "!". "empty?" is one, but in "a!=b" the "!" starts "!=", so "a" stays
   * tIDENTIFIER.
   */
  IElementType tFID = new RubyElementType("function identifier", null);
  IElementType tCONSTANT = new RubyElementType("constant", null);
  IElementType tGVAR = new RubyElementType("global variable", null);
  IElementType tIVAR = new RubyElementType("instance variable", null);
  IElementType tCVAR = new RubyElementType("class variable", null);
  IElementType tNTH_REF = new RubyElementType("nth reference", null);
  IElementType tBACK_REF = new RubyElementType("back reference", null);
  /**
   * Only "_1" to "_9", at level 2.7 or later; otherwise they lex as plain identifiers.
   */
  IElementType tNUMPARAM = new RubyElementType("numbered parameter", null);

  // Numbers
  IElementType tINTEGER = new RubyElementType("integer", null);
  /**
   * A digit must follow the ".", so "1.foo" lexes as tINTEGER and then tDOT, while "1.5" and
   * "1e-3" are floats; prefixed forms such as "0x1F" are always integers.
   */
  IElementType tFLOAT = new RubyElementType("float", null);

  // Punctuation
  IElementType tLPAREN = new RubyElementType("(", null);
  /**
   * The "(" right after a name, dot or call-like keyword with no space, as in "foo(1)"; "foo (1)"
   * gives tLPAREN_ARG instead.
   */
  IElementType tfLPAREN = new RubyElementType("( of call", null);
  IElementType tLPAREN_ARG = new RubyElementType("( of argument", null);
  IElementType tRPAREN = new RubyElementType(")", null);
  IElementType tLBRACK = new RubyElementType("[", null);
  /**
   * A "[" with no space before it, after some token and outside expression start, as in "a[1]";
   * "foo [1]" gives tLBRACK.
   */
  IElementType tfLBRACK = new RubyElementType("[ of index", null);
  IElementType tRBRACK = new RubyElementType("]", null);
  IElementType tLBRACE = new RubyElementType("{", null);
  IElementType tfLBRACE = new RubyElementType("{ of hash", null);
  IElementType tRBRACE = new RubyElementType("}", null);
  IElementType tCOMMA = new RubyElementType(",", null);
  IElementType tSEMICOLON = new RubyElementType(";", null);
  IElementType tDOT = new RubyElementType(".", null);
  IElementType tCOLON = new RubyElementType(":", null);
  IElementType tCOLON2 = new RubyElementType("::", null);
  /**
   * A "::" at expression start or after a space in argument position, as in "::Foo"; "A::B" gives
   * tCOLON2.
   */
  IElementType tCOLON3 = new RubyElementType(":: at start", null);
  /**
   * The ":" of ":name" or ":"str""; after it the lexer reads in method-name state, so ":+" and
   * ":if" become symbol names.
   */
  IElementType tSYMBEG = new RubyElementType(": of symbol", null);
  IElementType tQUESTION = new RubyElementType("?", null);
  IElementType tASSOC = new RubyElementType("=>", null);
  IElementType tDOT2 = new RubyElementType("..", null);
  IElementType tDOT3 = new RubyElementType("...", null);
  IElementType tBDOT2 = new RubyElementType(".. at start", null);
  IElementType tBDOT3 = new RubyElementType("... at start", null);

  // Operators
  IElementType tASSGN = new RubyElementType("=", null);
  /**
   * One type for every compound assignment except "&&=" and "||=", e.g. "+=", "<<=" and "**="; the
   * operator is not split out.
   */
  IElementType tOP_ASGN = new RubyElementType("operator-assignment", null);
  IElementType tAND_OP_ASGN = new RubyElementType("&&=", null);
  IElementType tOR_OP_ASGN = new RubyElementType("||=", null);
  IElementType tPLUS = new RubyElementType("+", null);
  IElementType tMINUS = new RubyElementType("-", null);
  /**
   * The sign of an operand, as in "foo -1" (a space before the sign, none after); "foo - 1", or
   * "foo -1" when foo is a known local, gives tMINUS.
   */
  IElementType tUPLUS = new RubyElementType("unary +", null);
  IElementType tUMINUS = new RubyElementType("unary -", null);
  IElementType tUPLUS_OP = new RubyElementType("+@", null);
  IElementType tUMINUS_OP = new RubyElementType("-@", null);
  IElementType tMULT = new RubyElementType("*", null);
  IElementType tSTAR = new RubyElementType("splat *", null);
  IElementType tDIV = new RubyElementType("/", null);
  IElementType tPERC = new RubyElementType("%", null);
  IElementType tPOW = new RubyElementType("**", null);
  IElementType tTILDE = new RubyElementType("~", null);
  IElementType tUTILDE_OP = new RubyElementType("~@", null);
  IElementType tEXCLAMATION = new RubyElementType("!", null);
  IElementType tNOT_OP = new RubyElementType("!@", null);
  IElementType tBIT_AND = new RubyElementType("&", null);
  IElementType tAMPER = new RubyElementType("block &", null);
  IElementType tBIT_OR = new RubyElementType("|", null);
  /**
   * A "|" met while block parameters may start (after "{" or "do") toggles the lexer into or out
   * of them; the names between the pipes become locals.
   */
  IElementType tPIPE = new RubyElementType("block |", null);
  IElementType tXOR = new RubyElementType("^", null);
  /**
   * Used only when "<<" cannot start a heredoc. In "x <<EOS", at argument position after a space,
   * "<<EOS" is a heredoc id, while "x << y" is a shift.
   */
  IElementType tLSHFT = new RubyElementType("<<", null);
  IElementType tRSHFT = new RubyElementType(">>", null);
  IElementType tAND = new RubyElementType("&&", null);
  IElementType tOR = new RubyElementType("||", null);
  IElementType tEQ = new RubyElementType("==", null);
  IElementType tEQQ = new RubyElementType("===", null);
  IElementType tNEQ = new RubyElementType("!=", null);
  IElementType tMATCH = new RubyElementType("=~", null);
  IElementType tNMATCH = new RubyElementType("!~", null);
  IElementType tLT = new RubyElementType("<", null);
  IElementType tGT = new RubyElementType(">", null);
  IElementType tLEQ = new RubyElementType("<=", null);
  IElementType tGEQ = new RubyElementType(">=", null);
  IElementType tCMP = new RubyElementType("<=>", null);
  IElementType tAREF = new RubyElementType("[]", null);
  IElementType tASET = new RubyElementType("[]=", null);

  // Strings, regexps, words and heredocs
  IElementType tDOUBLE_QUOTED_STRING_BEG = new RubyElementType("\" of string", null);
  IElementType tSINGLE_QUOTED_STRING_BEG = new RubyElementType("' of string", null);
  IElementType tXSTRING_BEG = new RubyElementType("` of command", null);
  IElementType tSTRING_CONTENT = new RubyElementType("string content", null);
  /**
   * Closes string and command literals. On Ruby 2.2 and later, a ":" right after a string can mark
   * a label, as in ""a": 1".
   */
  IElementType tSTRING_END = new RubyElementType("string end", null);
  IElementType tSTRING_DBEG = new RubyElementType("#{", null);
  /**
   * The "}" that closes "#{"; the lexer tells it apart from an inner "}" by counting the braces
   * opened inside the substitution.
   */
  IElementType tSTRING_DEND = new RubyElementType("} of substitution", null);
  IElementType tSTRING_DVAR = new RubyElementType("#", null);
  IElementType tESCAPE_SEQUENCE = new RubyElementType("escape sequence", null);
  IElementType tINVALID_ESCAPE_SEQUENCE = new RubyElementType("invalid escape sequence", null);
  IElementType tREGEXP_BEG = new RubyElementType("regexp beginning", null);
  IElementType tREGEXP_CONTENT = new RubyElementType("regexp content", null);
  IElementType tREGEXP_END = new RubyElementType("regexp end", null);
  IElementType tWORDS_BEG = new RubyElementType("%w", null);
  IElementType tQWORDS_BEG = new RubyElementType("%W", null);
  IElementType tWORDS_CONTENT = new RubyElementType("words content", null);
  IElementType tWORDS_END = new RubyElementType("words end", null);
  /**
   * Covers the whole opener, such as "<<-'EOS'"; the heredoc body starts after the next line end.
   */
  IElementType tHEREDOC_ID = new RubyElementType("heredoc id", null);
  IElementType tHEREDOC_CONTENT = new RubyElementType("heredoc content", null);
  IElementType tHEREDOC_END = new RubyElementType("heredoc end", null);
  /**
   * Used when the heredoc is marked indented; the terminator's leading blanks come first as a
   * separate white-space token.
   */
  IElementType tHEREDOC_INDENTED_END = new RubyElementType("indented heredoc end", null);

  // Layout and comments
  IElementType tWHITE_SPACE = new RubyElementType("white space", null);
  /**
   * Produced only for a line break that can end a statement. A break right after another tEOL, or
   * at the start, becomes white space and swallows the blank lines that follow. A tEOL also starts
   * any pending heredoc body.
   */
  IElementType tEOL = new RubyElementType("end of line", null);
  IElementType tLINE_CONTINUATION = new RubyElementType("line continuation", null);
  IElementType TLINE_COMMENT = new RubyElementType("line comment", null);
  /**
   * Runs from "=begin" at a line start through the "=end" line, or to the end of input if there is
   * none; it is not produced for embedded code.
   */
  IElementType tBLOCK_COMMENT = new RubyElementType("block comment", null);
  IElementType tEND_MARKER = new RubyElementType("__END__", null);
  IElementType tEOF = new RubyElementType("end of file", null);
}
