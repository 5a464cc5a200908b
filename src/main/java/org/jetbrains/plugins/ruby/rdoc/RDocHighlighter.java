/*
 * Declares the text attribute keys that editor highlighting of RDoc markup colors tokens with. The
 * class only holds constants. Each key is created once under an external name, together with a
 * platform default that it inherits whenever a color scheme sets nothing for it.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * Colors of RDoc comments' markup. Each falls back to a doc comment or language default color.
 */
public final class RDocHighlighter {
  /**
   * KEYWORD and DIRECTIVE share the doc comment tag default, so tags and :directives: look alike
   * unless a scheme separates them. The "RDOC_" external names are the keys schemes save colors
   * under, so renaming one drops the colors saved for it.
   */
  public static final TextAttributesKey KEYWORD = createTextAttributesKey("RDOC_KEYWORD", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG);
  public static final TextAttributesKey DIRECTIVE = createTextAttributesKey("RDOC_DIRECTIVE", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG);
  /**
   * The four text markups inherit the doc comment markup default.
   */
  public static final TextAttributesKey BOLD = createTextAttributesKey("RDOC_BOLD", DefaultLanguageHighlighterColors.DOC_COMMENT_MARKUP);
  public static final TextAttributesKey ITALIC = createTextAttributesKey("RDOC_ITALIC", DefaultLanguageHighlighterColors.DOC_COMMENT_MARKUP);
  public static final TextAttributesKey TYPE_WRITER = createTextAttributesKey("RDOC_TYPE_WRITER", DefaultLanguageHighlighterColors.DOC_COMMENT_MARKUP);
  public static final TextAttributesKey HEADINGS = createTextAttributesKey("RDOC_HEADINGS", DefaultLanguageHighlighterColors.DOC_COMMENT_MARKUP);
  /**
   * URLs and e-mails both inherit the highlighted reference look, the same as other links in the
   * editor.
   */
  public static final TextAttributesKey URL = createTextAttributesKey("RDOC_URL", DefaultLanguageHighlighterColors.HIGHLIGHTED_REFERENCE);
  public static final TextAttributesKey EMAIL = createTextAttributesKey("RDOC_EMAIL", DefaultLanguageHighlighterColors.HIGHLIGHTED_REFERENCE);
  public static final TextAttributesKey IDENTIFIER = createTextAttributesKey("RDOC_IDENTIFIER", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG_VALUE);
  /**
   * Numbers, strings, symbols and variables inherit the colors of the same Ruby code constructs.
   */
  public static final TextAttributesKey NUMBER = createTextAttributesKey("RDOC_NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey STRING = createTextAttributesKey("RDOC_STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey SYMBOL = createTextAttributesKey("RDOC_SYMBOL", DefaultLanguageHighlighterColors.PREDEFINED_SYMBOL);
  public static final TextAttributesKey IVAR = createTextAttributesKey("RDOC_IVAR", DefaultLanguageHighlighterColors.INSTANCE_FIELD);
  public static final TextAttributesKey GVAR = createTextAttributesKey("RDOC_GVAR", DefaultLanguageHighlighterColors.GLOBAL_VARIABLE);

  /**
   * The private constructor allows no instances; the keys are used through the static fields.
   */
  private RDocHighlighter() {
  }
}
