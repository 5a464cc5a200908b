/*
 * Lexes Ruby snippets with RubyLexer at chosen language levels and compares a space-joined
 * NAME:text string with the expected one. Token names come from the fields of Ruby19TokenTypes,
 * collected once by reflection. lex drops white-space tokens and asserts that tokens cover the
 * text with no gap or overlap. Tests cover heredocs, strings and escapes, symbols and labels,
 * regexps and percent literals, end markers and comments, line breaks, operators whose meaning
 * depends on spacing, keywords and modifiers, and restarting at a clean state.
 */
package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.AbstractRubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.HeredocsManager;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Lexing Ruby samples gives the tokens that the parser tells apart. */
class RubyLexerTest {
  /**
   * Keys are compared by reference, matching the != comparisons of token types in lex.
   */
  private static final Map<IElementType, String> NAMES = new IdentityHashMap<>();

  static {
    for (Field field : Ruby19TokenTypes.class.getFields()) {
      try {
        // field.get(null) reads a static field; its name becomes the printed name of the token it
        // holds.
        NAMES.put((IElementType)field.get(null), field.getName());
      }
      catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** The tokens as "NAME:text", white space left out, line ends written as \n. */
  private static String lex(Lexer lexer, String text) {
    lexer.start(text);
    List<String> tokens = new ArrayList<>();
    int end = 0;
    while (lexer.getTokenType() != null) {
      // Each token must start where the previous one ended, so a gap or overlap fails here.
      assertEquals(end, lexer.getTokenStart(), "tokens cover the text");
      end = lexer.getTokenEnd();
      if (lexer.getTokenType() != RubyTokenTypes.tWHITE_SPACE) {
        // Types without a field in NAMES fall back to toString. Line ends are written as
        // backslash-n so each token stays on one line of the expected string; a carriage return is
        // left as it is.
        tokens.add(NAMES.getOrDefault(lexer.getTokenType(), lexer.getTokenType().toString()) + ":" +
                   lexer.getTokenText().replace("\n", "\\n"));
      }
      lexer.advance();
    }
    // The last token must end at the end of the text.
    assertEquals(text.length(), end, "tokens cover the text");
    return String.join(" ", tokens);
  }

  private static String lex(String text) {
    return lex(new RubyLexer(LanguageLevel.RUBY27), text);
  }

  @Test
  void heredocs() {
    // The heredoc body starts after the line end of its opening line, and #x without braces is
    // plain content. Lexing resumes at y after the terminator line.
    assertEquals("tIDENTIFIER:x tASSGN:= tHEREDOC_ID:<<EOS tEOL:\\n tHEREDOC_CONTENT:a #x\\n tHEREDOC_END:EOS tEOL:\\n tIDENTIFIER:y",
                 lex("x = <<EOS\na #x\nEOS\ny"));
    // Two heredocs opened on one line have their bodies read in turn after it. Both terminators
    // are indented, giving tHEREDOC_INDENTED_END. A's body has a substitution, while the quoted
    // 'B' body keeps #{c} as content.
    assertEquals("tIDENTIFIER:foo tfLPAREN:( tHEREDOC_ID:<<~A tCOMMA:, tHEREDOC_ID:<<-'B' tRPAREN:) tEOL:\\n " +
                 "tHEREDOC_CONTENT:  a  tSTRING_DBEG:#{ tIDENTIFIER:b tSTRING_DEND:} tHEREDOC_CONTENT:\\n tHEREDOC_INDENTED_END:A tEOL:\\n " +
                 "tHEREDOC_CONTENT:#{c}\\n tHEREDOC_INDENTED_END:B",
                 lex("foo(<<~A, <<-'B')\n  a #{b}\n  A\n#{c}\n B"));
    // << after an operand is a shift, not a heredoc, and likewise after class.
    assertEquals("tCONSTANT:A tLSHFT:<< tCONSTANT:B", lex("A << B"), "a shift after an operand");
    assertEquals("kCLASS:class tLSHFT:<< kSELF:self", lex("class << self"));
    // getName strips the << prefix, the ~ and the quotes, leaving EOS.
    assertEquals("EOS", HeredocsManager.getName("<<~\"EOS\""));
    assertTrue(HeredocsManager.isSquiggly("<<~"));
    assertFalse(HeredocsManager.isSquiggly("<<-"));
  }

  @Test
  void heredocIdStaysKnownAfterItsContent() {
    // getDelegate is cast to FlexAdapter to reach the generated lexer and its heredoc manager.
    FlexAdapter adapter = (FlexAdapter)new RubyLexer(LanguageLevel.RUBY25).getDelegate();
    adapter.start("f(<<SQL)\nselect\nSQL\n");
    while (adapter.getTokenType() != RubyTokenTypes.tHEREDOC_CONTENT) adapter.advance();
    adapter.advance();
    assertEquals(RubyTokenTypes.tHEREDOC_END, adapter.getTokenType());
    assertEquals("SQL", ((AbstractRubyLexer)adapter.getFlex()).myHM.getId());
  }

  @Test
  void stringsAndEscapes() {
    // The } inside the nested string in #{...} belongs to that string, not the substitution. #@v
    // is a brace-less variable substitution, and \x with no hex digits after it is an invalid
    // escape.
    assertEquals("tDOUBLE_QUOTED_STRING_BEG:\" tSTRING_CONTENT:a tSTRING_DBEG:#{ tIDENTIFIER:x tPLUS:+ " +
                 "tDOUBLE_QUOTED_STRING_BEG:\" tSTRING_CONTENT:} tSTRING_END:\" tSTRING_DEND:} " +
                 "tESCAPE_SEQUENCE:\\n tSTRING_DVAR:# tIVAR:@v tINVALID_ESCAPE_SEQUENCE:\\x tSTRING_END:\"",
                 lex("\"a#{x + \"}\"}\\n#@v\\x\""));
    // In single quotes \' is an escape, while \n and #{b} stay plain content.
    assertEquals("tSINGLE_QUOTED_STRING_BEG:' tSTRING_CONTENT:a\\n#{b} tESCAPE_SEQUENCE:\\' tSTRING_END:'",
                 lex("'a\\n#{b}\\''"));
    assertEquals("tXSTRING_BEG:` tSTRING_CONTENT:ls tSTRING_END:`", lex("`ls`"));
    // Parentheses nested in %Q(...) are counted, so the first ) does not end the string.
    assertEquals("tDOUBLE_QUOTED_STRING_BEG:%Q( tSTRING_CONTENT:a (b) tSTRING_END:)", lex("%Q(a (b))"), "nested delimiters");
  }

  @Test
  void symbolsAndLabels() {
    // After a symbol colon, a keyword, an operator, a quoted string or [] is read as the symbol's
    // name.
    assertEquals("tSYMBEG:: tIDENTIFIER:foo tCOMMA:, tSYMBEG:: kEND:end tCOMMA:, tSYMBEG:: tPLUS:+ tCOMMA:, " +
                 "tSYMBEG:: tDOUBLE_QUOTED_STRING_BEG:\" tSTRING_CONTENT:a b tSTRING_END:\" tCOMMA:, tSYMBEG:: tAREF:[]",
                 lex(":foo, :end, :+, :\"a b\", :[]"));
    // A name or string directly followed by a colon is a label, giving tCOLON after tIDENTIFIER or
    // the string, even for the keyword if. The :c => form gives a symbol and tASSOC.
    assertEquals("tLBRACE:{ tIDENTIFIER:if tCOLON:: tINTEGER:1 tCOMMA:, tDOUBLE_QUOTED_STRING_BEG:\" tSTRING_CONTENT:b " +
                 "tSTRING_END:\" tCOLON:: tINTEGER:2 tCOMMA:, tSYMBEG:: tIDENTIFIER:c tASSOC:=> tINTEGER:3 tRBRACE:}",
                 lex("{if: 1, \"b\": 2, :c => 3}"));
    // With spaces around it, : in a ternary is a plain tCOLON, not a symbol start.
    assertEquals("tIDENTIFIER:a tQUESTION:? tIDENTIFIER:b tCOLON:: tIDENTIFIER:c", lex("a ? b : c"));
    // :: between constants is tCOLON2; at a statement start it is tCOLON3.
    assertEquals("tCONSTANT:A tCOLON2::: tCONSTANT:B tSEMICOLON:; tCOLON3::: tCONSTANT:C", lex("A::B; ::C"));
  }

  @Test
  void regexpsAndPercentLiterals() {
    // The escaped slash stays in the regexp content, and the flags after the closing slash belong
    // to tREGEXP_END.
    assertEquals("tIDENTIFIER:x tASSGN:= tREGEXP_BEG:/ tREGEXP_CONTENT:a\\/ tSTRING_DBEG:#{ tIDENTIFIER:b tSTRING_DEND:} " +
                 "tREGEXP_END:/mi", lex("x = /a\\/#{b}/mi"));
    // After an operand, a slash with spaces on both sides is division.
    assertEquals("tIDENTIFIER:a tDIV:/ tIDENTIFIER:b tDIV:/ tIDENTIFIER:c", lex("a / b / c"));
    // After an identifier, a space and then / with no space after opens a regexp, read as an
    // argument.
    assertEquals("tIDENTIFIER:split tREGEXP_BEG:/ tREGEXP_CONTENT:, tREGEXP_END:/", lex("split /,/"));
    // Each word of a %w or %W literal is its own content token, and %W allows substitution.
    assertEquals("tWORDS_BEG:%w( tWORDS_CONTENT:a tWORDS_CONTENT:b tWORDS_END:) tPLUS:+ tQWORDS_BEG:%W[ tWORDS_CONTENT:c " +
                 "tSTRING_DBEG:#{ tIDENTIFIER:d tSTRING_DEND:} tWORDS_END:]", lex("%w(a b) + %W[c#{d}]"));
    assertEquals("tSYMBOLS_BEG:%i{ tSYMBOLS_CONTENT:a tSYMBOLS_END:} tPLUS:+ tQSYMBOLS_BEG:%I< tSYMBOLS_CONTENT:b tSYMBOLS_END:>",
                 lex("%i{a} + %I<b>"));
    // Any punctuation, here !, can delimit a %r literal.
    assertEquals("tREGEXP_BEG:%r! tREGEXP_CONTENT:x tREGEXP_END:!", lex("%r!x!"));
    // % after an operand with spaces around it is modulo, not a percent literal.
    assertEquals("tIDENTIFIER:x tPERC:% tINTEGER:2", lex("x % 2"));
  }

  @Test
  void endMarkerAndBlockComments() {
    // =begin through =end is one block-comment token. __END__ takes the rest of the text, newlines
    // included, as one token.
    assertEquals("tIDENTIFIER:a tEOL:\\n tBLOCK_COMMENT:=begin\\nx\\n=end tEND_MARKER:__END__\\ndata\\n",
                 lex("a\n=begin\nx\n=end\n__END__\ndata\n"));
    // The second constructor argument, false here, makes __END__ an ordinary identifier.
    assertEquals("tIDENTIFIER:__END__ tEOL:\\n tIDENTIFIER:x", lex(new RubyLexer(LanguageLevel.RUBY27, false), "__END__\nx"),
                 "no end marker in embedded code");
    // A line comment stops before the line end, which stays a separate tEOL.
    assertEquals("tIDENTIFIER:x TLINE_COMMENT:# c tEOL:\\n tIDENTIFIER:y", lex("x # c\ny"));
  }

  @Test
  void lineBreaksAndContinuations() {
    // The two line ends after a trailing + yield a single tEOL. Backslash-newline is a
    // continuation with no tEOL. The \r of the final CRLF stays in the tEOL text, since lex
    // rewrites only \n.
    assertEquals("tIDENTIFIER:a tPLUS:+ tEOL:\\n tIDENTIFIER:b tLINE_CONTINUATION:\\\\n tMINUS:- tIDENTIFIER:c tEOL:\r\\n",
                 lex("a +\n\nb \\\n- c\r\n"));
  }

  @Test
  void spaceSensitiveOperators() {
    // foo (1) with a space gives tLPAREN_ARG and foo(1) gives tfLPAREN. [ right after ) is
    // tfLBRACK, foo [1] with a space gives tLBRACK, and ( at a statement start is plain tLPAREN.
    assertEquals("tIDENTIFIER:foo tLPAREN_ARG:( tINTEGER:1 tRPAREN:) tSEMICOLON:; tIDENTIFIER:foo tfLPAREN:( tINTEGER:1 " +
                 "tRPAREN:) tfLBRACK:[ tINTEGER:0 tRBRACK:] tSEMICOLON:; tIDENTIFIER:foo tLBRACK:[ tINTEGER:1 tRBRACK:] " +
                 "tSEMICOLON:; tLPAREN:( tIDENTIFIER:a tRPAREN:)",
                 lex("foo (1); foo(1)[0]; foo [1]; (a)"));
    // -1 after puts and a space is unary minus. x -1 is binary because x is a local assigned
    // earlier, and a - b with spaces on both sides is binary.
    assertEquals("tIDENTIFIER:puts tUMINUS:- tINTEGER:1 tSEMICOLON:; tIDENTIFIER:x tASSGN:= tINTEGER:1 tSEMICOLON:; " +
                 "tIDENTIFIER:x tMINUS:- tINTEGER:1 tSEMICOLON:; tIDENTIFIER:a tMINUS:- tIDENTIFIER:b",
                 lex("puts -1; x = 1; x -1; a - b"));
    // In a parameter list *, ** and & are splat and block markers; between operands they are
    // multiplication, power and bitwise and.
    assertEquals("kDEF:def tIDENTIFIER:f tfLPAREN:( tSTAR:* tIDENTIFIER:a tCOMMA:, tDOUBLE_STAR:** tIDENTIFIER:b tCOMMA:, " +
                 "tAMPER:& tIDENTIFIER:c tRPAREN:) tSEMICOLON:; tIDENTIFIER:a tMULT:* tIDENTIFIER:b tPOW:** tINTEGER:2 " +
                 "tBIT_AND:& tIDENTIFIER:c",
                 lex("def f(*a, **b, &c); a * b ** 2 & c"));
    // ?a and ?\n are one-character strings, while ? followed by a space is the ternary. At RUBY18
    // the next case reads ?a as tINTEGER.
    assertEquals("tIDENTIFIER:c tASSGN:= tONE_CHARACTER_STRING:?a tSEMICOLON:; tIDENTIFIER:d tASSGN:= " +
                 "tONE_CHARACTER_STRING:?\\n tSEMICOLON:; tIDENTIFIER:e tQUESTION:? tINTEGER:1 tCOLON:: tINTEGER:2",
                 lex("c = ?a; d = ?\\n; e ? 1 : 2"));
    assertEquals("tIDENTIFIER:c tASSGN:= tINTEGER:?a", lex(new RubyLexer(LanguageLevel.RUBY18), "c = ?a"),
                 "a character is an integer in 1.8");
    // | right after do opens block parameters (tPIPE); between operands it is tBIT_OR.
    assertEquals("tIDENTIFIER:a tDOT:. tIDENTIFIER:each kDO:do tPIPE:| tIDENTIFIER:x tPIPE:| kEND:end tSEMICOLON:; " +
                 "tIDENTIFIER:b tBIT_OR:| tIDENTIFIER:c", lex("a.each do |x| end; b | c"));
    // -> gives tARROW followed by plain tLPAREN and tLBRACE, and &. is one tDOTQ token.
    assertEquals("tARROW:-> tLPAREN:( tIDENTIFIER:x tRPAREN:) tLBRACE:{ tIDENTIFIER:x tRBRACE:} tSEMICOLON:; " +
                 "tIDENTIFIER:a tDOTQ:&. tIDENTIFIER:b", lex("->(x) { x }; a&.b"));
    // { after return gives tfLBRACE, unlike the tLBRACE after the lambda's ).
    assertEquals("kRETURN:return tfLBRACE:{ tRBRACE:}", lex("return {}"));
    // v is a parameter of the setter, so v -1 is binary minus. w is not a local, so its -1 gets
    // tUMINUS.
    assertEquals("kDEF:def kSELF:self tDOT:. tIDENTIFIER:x= tfLPAREN:( tIDENTIFIER:v tRPAREN:) tSEMICOLON:; " +
                 "tIDENTIFIER:v tMINUS:- tINTEGER:1 tSEMICOLON:; tIDENTIFIER:w tUMINUS:- tINTEGER:1",
                 lex("def self.x=(v); v -1; w -1"), "a parameter is a local");
  }

  @Test
  void keywordsAndModifiers() {
    // if at a statement start is kIF; after an expression, if, unless and rescue become modifier
    // tokens.
    assertEquals("kIF:if tIDENTIFIER:a kTHEN:then tIDENTIFIER:b kEND:end tEOL:\\n tIDENTIFIER:x kIF_MOD:if tIDENTIFIER:y " +
                 "kUNLESS_MOD:unless tIDENTIFIER:z kRESCUE_MOD:rescue kNIL:nil",
                 lex("if a then b end\nx if y unless z rescue nil"));
    // After a dot or ::, words such as class, end and if lex as tIDENTIFIER.
    assertEquals("tIDENTIFIER:obj tDOT:. tIDENTIFIER:class tDOT:. tIDENTIFIER:end tCOLON2::: tIDENTIFIER:if",
                 lex("obj.class.end::if"), "keywords after a dot are method names");
    // a: at a statement start is a label: tIDENTIFIER plus tCOLON.
    assertEquals("tIDENTIFIER:a tCOLON:: tINTEGER:1", lex("a: 1"));
    // At RUBY27 _1 is tNUMPARAM each time it appears; the next case checks RUBY26.
    assertEquals("tNUMPARAM:_1 tPLUS:+ tNUMPARAM:_1", lex("_1 + _1"));
    assertEquals("tIDENTIFIER:_1", lex(new RubyLexer(LanguageLevel.RUBY26), "_1"), "numbered parameters came in 2.7");
  }

  @Test
  void restartsWhereTheStateIsClean() {
    // Text with a heredoc, a substitution and a final plain line, so both kinds of unclean state
    // occur before w.
    String text = "x = <<A\nb\nA\ny = \"#{z}\"\nw\n";
    RubyLexer lexer = new RubyLexer(LanguageLevel.RUBY27);
    lexer.start(text);
    List<Integer> cleanStarts = new ArrayList<>();
    while (lexer.getTokenType() != null) {
      // Records the start of each token whose state, read before advancing, is 0.
      if (lexer.getState() == 0) cleanStarts.add(lexer.getTokenStart());
      lexer.advance();
    }
    // State 0 must not appear inside a heredoc body or a substitution; a restart there with state
    // 0 would lose the open construct.
    assertFalse(cleanStarts.contains(text.indexOf("b\n")), "inside a heredoc body");
    assertFalse(cleanStarts.contains(text.indexOf("z}")), "inside a substitution");
    int wAt = text.indexOf("w");
    assertTrue(cleanStarts.contains(wAt));
    // Restarting at w with state 0 must give the same identifier the full run gave.
    lexer.start(text, wAt, text.length(), 0);
    assertEquals(RubyTokenTypes.tIDENTIFIER, lexer.getTokenType());
  }
}
