/*
 * Maps each Slim token type to one SlimHighlighter key through a static table that is filled once,
 * and lexes with the same SlimLexer setup that parsing uses. A token missing from the table that
 * belongs to another language is handed to that language's own highlighter. That highlighter comes
 * from SyntaxHighlighterFactory and is cached per highlighter instance.
 */
package org.jetbrains.plugins.slim;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.lexer.SlimLexer;
import org.jetbrains.plugins.slim.psi.SlimLanguageLevel;
import org.jetbrains.plugins.slim.psi.SlimTokenTypes;

/**
 * Colors Slim tokens; the code in them is left to the layers of the embedded languages.
 */
public class SlimSyntaxHighlighter extends SyntaxHighlighterBase {
  /**
   * Shared by every instance and filled only in the static block; after that, lookups only read
   * it.
   */
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<>();

  static {
    ATTRIBUTES.put(SlimTokenTypes.TAG, SlimHighlighter.TAG_KEY);
    ATTRIBUTES.put(SlimTokenTypes.ATTR_NAME, SlimHighlighter.TAG_ATTR_KEY);
    ATTRIBUTES.put(SlimTokenTypes.STRING_LITERAL, SlimHighlighter.TAG_ATTR_VALUE);
    // fillMap gives every token in the set the same key, so the . or # marker takes the same color
    // as the name after it.
    fillMap(ATTRIBUTES, TokenSet.create(SlimTokenTypes.CLASS_START, SlimTokenTypes.CLASS), SlimHighlighter.CLASS);
    fillMap(ATTRIBUTES, TokenSet.create(SlimTokenTypes.ID_START, SlimTokenTypes.ID), SlimHighlighter.ID);
    fillMap(ATTRIBUTES, TokenSet.create(SlimTokenTypes.CODE_COMMENT, SlimTokenTypes.HTML_COMMENT,
                                        SlimTokenTypes.CONDITIONAL_COMMENT), SlimHighlighter.COMMENT);
    fillMap(ATTRIBUTES, TokenSet.create(SlimTokenTypes.DOCTYPE_KWD, SlimTokenTypes.DOCTYPE), SlimHighlighter.DOCTYPE);
    fillMap(ATTRIBUTES, TokenSet.create(SlimTokenTypes.CONTROL_CODE_START, SlimTokenTypes.ESCAPED_CALL,
                                        SlimTokenTypes.UNESCAPED_CALL, SlimTokenTypes.STATIC_CONTENT_START,
                                        SlimTokenTypes.SPLAT_SHORTCUT), SlimHighlighter.CODE_MARKER);
    ATTRIBUTES.put(SlimTokenTypes.STATIC_CONTENT, SlimHighlighter.TEXT);
    fillMap(ATTRIBUTES, TokenSet.create(SlimTokenTypes.INTERPOLATION_START, SlimTokenTypes.INTERPOLATION_END,
                                        SlimTokenTypes.UNESCAPED_INTERPOLATION_START,
                                        SlimTokenTypes.UNESCAPED_INTERPOLATION_END), SlimHighlighter.INTERPOLATION);
    ATTRIBUTES.put(SlimTokenTypes.FILTER, SlimHighlighter.FILTER);
    ATTRIBUTES.put(SlimTokenTypes.FILTER_CONTENT, SlimHighlighter.FILTER_CONTENT);
    ATTRIBUTES.put(SlimTokenTypes.BAD_CHARACTER, SlimHighlighter.BAD_CHARACTER);
  }

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    return new SlimLexer(SlimLanguageLevel.DEFAULT, true);
  }

  @NotNull
  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // A key from the table always wins. A Slim token with no key ends up as pack(null), which
    // yields no attributes.
    final TextAttributesKey key = ATTRIBUTES.get(tokenType);
    if (key == null && tokenType.getLanguage() != SlimLanguage.INSTANCE) {
      // The code that the highlighting lexer lexes in its own language takes that language's colors.
      final SyntaxHighlighter embedded = myEmbedded.computeIfAbsent(tokenType.getLanguage(),
                                                                    language -> SyntaxHighlighterFactory.getSyntaxHighlighter(language, null, null));
      // computeIfAbsent stores nothing when the factory returns null, so a language with no
      // highlighter is looked up again on each call. The instanceof check keeps a lookup from
      // landing back in a Slim highlighter.
      if (embedded != null && !(embedded instanceof SlimSyntaxHighlighter)) return embedded.getTokenHighlights(tokenType);
    }
    return pack(key);
  }

  /**
   * Per-instance cache of embedded highlighters by language. As a field initializer it is set when
   * the object is constructed, before getTokenHighlights can run, even though it is declared last.
   */
  private final Map<Language, SyntaxHighlighter> myEmbedded = new HashMap<>();
}
