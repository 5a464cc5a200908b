/*
 * Gives ERb tokens their syntax colours. A static table that maps token types to text attribute
 * keys is filled once when the class loads. The highlighting lexer produces tokens, and
 * getTokenHighlights looks up each token's colour in that table.
 */
package org.jetbrains.plugins.ruby.erb.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.lexer._ERbLexer;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;

public class ERbFileHighlighterImpl extends SyntaxHighlighterBase {

  /**
   * The map is shared by all instances and is written only in the static block below, so after
   * that it is only read.
   */
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<IElementType, TextAttributesKey>();

  static {
    // Every token in the comment set gets the same COMMENT key.
    fillMap(ATTRIBUTES, ERbTokenTypes.RHTML_ALL_COMMENT_TOKENS, ERbHighlighter.COMMENT);
    ATTRIBUTES.put(ERbTokenTypes.ERB_SCRIPTLET_START, ERbHighlighter.RHTML_SCRIPTLET_START);
    ATTRIBUTES.put(ERbTokenTypes.ERB_SCRIPTLET_END, ERbHighlighter.RHTML_SCRIPTLET_END);
    ATTRIBUTES.put(ERbTokenTypes.ERB_EXPRESSION_START, ERbHighlighter.RHTML_EXPRESSION_START);
    // The raw and normal expression-start tokens map to the same key, so both look the same in the
    // editor.
    ATTRIBUTES.put(ERbTokenTypes.ERB_RAW_EXPRESSION_START, ERbHighlighter.RHTML_EXPRESSION_START);
    ATTRIBUTES.put(ERbTokenTypes.ERB_EXPRESSION_END, ERbHighlighter.RHTML_EXPRESSION_END);
    ATTRIBUTES.put(ERbTokenTypes.OMIT_NEW_LINE, ERbHighlighter.OMIT_NEW_LINE);
    ATTRIBUTES.put(ERbTokenTypes.FLEX_ERROR, ERbHighlighter.FLEX_ERROR);
  }

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    // A new lexer is built on every call rather than shared between callers.
    return new _ERbLexer();
  }

  @NotNull
  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // If a token type is not in the table, the lookup returns null and pack returns an empty
    // array, so the token gets no ERb colour.
    return pack(ATTRIBUTES.get(tokenType));
  }
}
