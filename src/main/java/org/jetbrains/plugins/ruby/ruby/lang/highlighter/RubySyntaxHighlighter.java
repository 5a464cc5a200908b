/*
 * Maps each Ruby token type to one highlighting key through a static table that is filled once at
 * class load and only read afterwards. The platform lexes with the lexer from
 * getHighlightingLexer, built for the constructor's language level, and then asks
 * getTokenHighlights for each token. A type missing from the table gets an empty array and keeps
 * the default colour.
 */
package org.jetbrains.plugins.ruby.ruby.lang.highlighter;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyCoreElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Lexer-level highlighting of Ruby: the highlighting lexer merges string and symbol tokens, and
 * each token type maps to its text attribute key.
 */
public class RubySyntaxHighlighter extends SyntaxHighlighterBase {
  /**
   * A symbol (:name) as one token of the highlighting lexer.
   */
  public static final IElementType SYMBOL = new RubyElementType("symbol for syntax highlighting", null);

  /**
   * Keyed by element type; because put replaces, a type listed in two fill calls gets the key of
   * the later call.
   */
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<>();

  static {
    fill(TokenBNF.kALL_KEYWORDS, RubyHighlighter.KEYWORD);
    fill(TokenBNF.tNUMBERS, RubyHighlighter.NUMBER);
    fill(TokenSet.create(RubyTokenTypes.tINTEGER, RubyTokenTypes.tFLOAT), RubyHighlighter.NUMBER);
    // The parser's string element types appear here as tokens because the highlighting lexer
    // merges a whole string into one token; command strings begun with a backtick share the
    // interpolated key.
    fill(TokenSet.create(RubyCoreElementTypes.SIMPLE_STRING), RubyHighlighter.SIMPLE_STRING);
    fill(TokenSet.create(RubyCoreElementTypes.INTERPOLATED_STRING, RubyTokenTypes.tXSTRING_BEG), RubyHighlighter.INTERPOLATED_STRING);
    fill(TokenSet.create(RubyTokenTypes.tESCAPE_SEQUENCE), RubyHighlighter.ESCAPE_SEQUENCE);
    fill(TokenSet.create(RubyTokenTypes.tINVALID_ESCAPE_SEQUENCE), RubyHighlighter.INVALID_ESCAPE_SEQUENCE);
    fill(TokenBNF.tREGEXP_TOKENS, RubyHighlighter.REGEXP);
    fill(TokenBNF.tWORDS_TOKENS, RubyHighlighter.WORDS);
    // The opening id and both terminator forms share one key, so "<<EOS" and its closing "EOS"
    // line look alike.
    fill(TokenSet.create(RubyTokenTypes.tHEREDOC_ID, RubyTokenTypes.tHEREDOC_END, RubyTokenTypes.tHEREDOC_INDENTED_END), RubyHighlighter.HEREDOC_ID);
    fill(TokenSet.create(RubyTokenTypes.tHEREDOC_CONTENT), RubyHighlighter.HEREDOC_CONTENT);
    fill(TokenSet.create(RubyTokenTypes.tSTRING_DBEG, RubyTokenTypes.tSTRING_DEND, RubyTokenTypes.tSTRING_DVAR), RubyHighlighter.EXPR_IN_STRING);
    // This class's own merged SYMBOL type and the ":" that begins a symbol both take the symbol
    // key.
    fill(TokenSet.create(SYMBOL, RubyTokenTypes.tSYMBEG), RubyHighlighter.SYMBOL);
    fill(TokenSet.create(RubyTokenTypes.TLINE_COMMENT), RubyHighlighter.LINE_COMMENT);
    // The lexer's __END__ token runs to the end of the input, so everything after that marker is
    // coloured like an =begin block comment.
    fill(TokenSet.create(RubyTokenTypes.tBLOCK_COMMENT, RubyTokenTypes.tEND_MARKER), RubyHighlighter.BLOCK_COMMENT);
    fill(TokenSet.create(RubyTokenTypes.tIDENTIFIER, RubyTokenTypes.tFID), RubyHighlighter.IDENTIFIER);
    fill(TokenSet.create(RubyTokenTypes.tCONSTANT), RubyHighlighter.CONSTANT);
    // Match references such as "$1" and "$&" are coloured like global variables.
    fill(TokenSet.create(RubyTokenTypes.tGVAR, RubyTokenTypes.tNTH_REF, RubyTokenTypes.tBACK_REF), RubyHighlighter.GVAR);
    fill(TokenSet.create(RubyTokenTypes.tIVAR), RubyHighlighter.IVAR);
    fill(TokenSet.create(RubyTokenTypes.tCVAR), RubyHighlighter.CVAR);
    // If tOPS contains any bracket, brace, parenthesis, comma, dot or semicolon type, the lines
    // below override it, since they run later.
    fill(TokenBNF.tOPS, RubyHighlighter.OPERATION_SIGN);
    fill(TokenSet.create(RubyTokenTypes.tLBRACK, RubyTokenTypes.tRBRACK), RubyHighlighter.BRACKETS);
    fill(TokenSet.create(RubyTokenTypes.tLBRACE, RubyTokenTypes.tRBRACE), RubyHighlighter.BRACES);
    fill(TokenSet.create(RubyTokenTypes.tLPAREN, RubyTokenTypes.tLPAREN_ARG, RubyTokenTypes.tRPAREN), RubyHighlighter.PARENTHESES);
    fill(TokenSet.create(RubyTokenTypes.tCOMMA), RubyHighlighter.COMMA);
    fill(TokenSet.create(RubyTokenTypes.tDOT), RubyHighlighter.DOT);
    fill(TokenSet.create(RubyTokenTypes.tSEMICOLON), RubyHighlighter.SEMICOLON);
  }

  @NotNull private final LanguageLevel myLanguageLevel;

  public RubySyntaxHighlighter(@NotNull final LanguageLevel languageLevel) {
    myLanguageLevel = languageLevel;
  }

  private static void fill(@NotNull final TokenSet types, @NotNull final TextAttributesKey key) {
    for (IElementType type : types.getTypes()) {
      ATTRIBUTES.put(type, key);
    }
  }

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    // Returns a new lexer on each call, so no lexer state is carried between callers; end markers
    // are allowed, as in a whole file.
    return new RubyHighlightingLexerAdapter(new RubyLexer(myLanguageLevel));
  }

  @NotNull
  @Override
  public TextAttributesKey[] getTokenHighlights(final IElementType tokenType) {
    // pack turns a null lookup, e.g. for tWHITE_SPACE or tEOL, into an empty array, and a found
    // key into a one-element array.
    return pack(ATTRIBUTES.get(tokenType));
  }
}
