/*
 * Highlights HAML in two layers. getHighlightingLexer runs the HAML lexer and lexes each
 * INJECTION_CODE token again with the Ruby highlighting lexer. getTokenHighlights maps HAML token
 * types through a static table and sends the Ruby tokens to the Ruby highlighter. The table is
 * built once in the static initializer and only read after that.
 */
package org.jetbrains.plugins.haml;

import com.intellij.lexer.LayeredLexer;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.haml.lexer.HAMLLexer;
import org.jetbrains.plugins.haml.psi.HAMLTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubySyntaxHighlighter;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * Colors HAML tokens; the Ruby code in a HAML file is lexed again as Ruby and takes Ruby's colors.
 */
public class HAMLSyntaxHighlighter extends SyntaxHighlighterBase {
  public static final TextAttributesKey TAG = createTextAttributesKey("HAML_TAG");
  public static final TextAttributesKey CLASS = createTextAttributesKey("HAML_CLASS");
  public static final TextAttributesKey ID = createTextAttributesKey("HAML_ID");
  public static final TextAttributesKey ATTRIBUTES = createTextAttributesKey("HAML_ATTRIBUTES");
  public static final TextAttributesKey CODE_MARKER = createTextAttributesKey("HAML_CODE_MARKER");
  public static final TextAttributesKey COMMENT = createTextAttributesKey("HAML_COMMENT");
  public static final TextAttributesKey DOCTYPE = createTextAttributesKey("HAML_DOCTYPE");
  public static final TextAttributesKey FILTER = createTextAttributesKey("HAML_FILTER");

  /**
   * Several token types map to one key here, so the lookup goes by token type, not by key.
   */
  private static final Map<IElementType, TextAttributesKey> KEYS = new HashMap<>();

  static {
    KEYS.put(HAMLTokenTypes.TAG, TAG);
    KEYS.put(HAMLTokenTypes.CLASS, CLASS);
    KEYS.put(HAMLTokenTypes.ID, ID);
    KEYS.put(HAMLTokenTypes.ATTRIBUTES, ATTRIBUTES);
    // Ruby code markers and both interpolation delimiters share the CODE_MARKER color.
    fillMap(KEYS, TokenSet.create(HAMLTokenTypes.RUBY_CODE_MARKER, HAMLTokenTypes.INTERPOLATION_START,
                                  HAMLTokenTypes.INTERPOLATION_END), CODE_MARKER);
    KEYS.put(HAMLTokenTypes.COMMENT, COMMENT);
    KEYS.put(HAMLTokenTypes.DOCTYPE, DOCTYPE);
    // The filter line and its content both take the FILTER color.
    fillMap(KEYS, TokenSet.create(HAMLTokenTypes.FILTER, HAMLTokenTypes.FILTER_CONTENT), FILTER);
  }

  /**
   * A Ruby highlighter at the default language level for each instance; it supplies both the inner
   * lexer layer and the colors of the tokens that layer produces.
   */
  private final RubySyntaxHighlighter myRubyHighlighter = new RubySyntaxHighlighter(LanguageLevel.DEFAULT);

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    // A new lexer is built on each call; the Ruby layer replaces each INJECTION_CODE token with
    // the Ruby tokens lexed from its text.
    LayeredLexer lexer = new LayeredLexer(new HAMLLexer());
    lexer.registerLayer(myRubyHighlighter.getHighlightingLexer(), HAMLTokenTypes.INJECTION_CODE);
    return lexer;
  }

  @NotNull
  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    TextAttributesKey key = KEYS.get(tokenType);
    // A token missing from KEYS goes to the Ruby highlighter only if it is not a HAML token; an
    // unmapped HAML token gets pack(null), an empty array, so it stays uncolored.
    return key == null && !(tokenType.getLanguage() instanceof HAMLLanguage) ? myRubyHighlighter.getTokenHighlights(tokenType) : pack(key);
  }
}
