/*
 * Maps RDoc and YARD token types to editor text attributes so that the editor can colour RDoc
 * comments. The map is filled once when the class loads. Several token types share one key, for
 * example INTEGER and FLOAT both use NUMBER. Tokens come from an RDocLexer created per request.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.lexer.RDocLexer;

public class RDocSyntaxHighlighter extends SyntaxHighlighterBase implements RDocTokenTypes {
  @NotNull
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // Token types absent from the map, such as RULE or WHITESPACE, yield null here, and pack turns
    // a null key into an empty array, so those tokens get no highlighting of their own.
    return pack(ATTRIBUTES.get(tokenType));
  }

  @Override
  @NotNull
  public Lexer getHighlightingLexer() {
    // With leadSharpsRemoved false, RDocFlexLexer.reset starts in YYINITIAL rather than
    // LINE_START.
    return new RDocLexer(true, false);
  }

  /**
   * Static initializers run in textual order, so this field must stay above the static block that
   * fills it.
   */
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<IElementType, TextAttributesKey>();

  static {
    ATTRIBUTES.put(RESWORD, RDocHighlighter.KEYWORD);
    ATTRIBUTES.put(DIRECTIVE, RDocHighlighter.DIRECTIVE);
    ATTRIBUTES.put(BOLD, RDocHighlighter.BOLD);
    ATTRIBUTES.put(ITALIC, RDocHighlighter.ITALIC);
    ATTRIBUTES.put(TYPE_WRITER, RDocHighlighter.TYPE_WRITER);
    ATTRIBUTES.put(HEADINGS, RDocHighlighter.HEADINGS);
    ATTRIBUTES.put(URL, RDocHighlighter.URL);
    ATTRIBUTES.put(EMAIL, RDocHighlighter.EMAIL);

    ATTRIBUTES.put(INTEGER, RDocHighlighter.NUMBER);
    ATTRIBUTES.put(FLOAT, RDocHighlighter.NUMBER);
    ATTRIBUTES.put(STRING, RDocHighlighter.STRING);
    ATTRIBUTES.put(VAR, RDocHighlighter.IVAR);
    ATTRIBUTES.put(GVAR, RDocHighlighter.GVAR);
    ATTRIBUTES.put(SYMBOL, RDocHighlighter.SYMBOL);

    ATTRIBUTES.put(PARAM, RDocHighlighter.KEYWORD);
    ATTRIBUTES.put(RETURN, RDocHighlighter.KEYWORD);
    ATTRIBUTES.put(RAISE, RDocHighlighter.KEYWORD);

    ATTRIBUTES.put(ATTRIBUTE_DIRECTIVE, RDocHighlighter.KEYWORD);
    ATTRIBUTES.put(METHOD_DIRECTIVE, RDocHighlighter.KEYWORD);
    ATTRIBUTES.put(TYPE_TAG, RDocHighlighter.KEYWORD);

    ATTRIBUTES.put(DEPRECATED, RDocHighlighter.KEYWORD);
    ATTRIBUTES.put(TYPE, RDocHighlighter.IDENTIFIER);
    ATTRIBUTES.put(MESSAGE, RDocHighlighter.IDENTIFIER);
  }
}
