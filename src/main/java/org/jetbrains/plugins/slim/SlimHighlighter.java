/*
 * Defines the text attribute keys of Slim highlighting, each created once under a fixed external
 * name. SlimSyntaxHighlighter maps Slim token types onto them. The class holds only constants, so
 * its constructor is private.
 */
package org.jetbrains.plugins.slim;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * Color keys of Slim.
 */
public final class SlimHighlighter {
  public static final TextAttributesKey TAG_KEY = createTextAttributesKey("SLIM_TAG");
  public static final TextAttributesKey TAG_ATTR_KEY = createTextAttributesKey("SLIM_TAG_ATTR_KEY");
  /**
   * Colors quoted attribute values, which the lexer gives as STRING_LITERAL tokens.
   */
  public static final TextAttributesKey TAG_ATTR_VALUE = createTextAttributesKey("SLIM_TAG_ATTR_VALUE");
  public static final TextAttributesKey CLASS = createTextAttributesKey("SLIM_CLASS");
  public static final TextAttributesKey ID = createTextAttributesKey("SLIM_ID");
  public static final TextAttributesKey COMMENT = createTextAttributesKey("SLIM_COMMENT");
  public static final TextAttributesKey DOCTYPE = createTextAttributesKey("SLIM_DOCTYPE");
  /**
   * Shared by the control, output, text-start and splat marker tokens, so all of them look alike.
   */
  public static final TextAttributesKey CODE_MARKER = createTextAttributesKey("SLIM_CODE_MARKER");
  /**
   * Applied to STATIC_CONTENT tokens, the plain text between tags and interpolations.
   */
  public static final TextAttributesKey TEXT = createTextAttributesKey("SLIM_STATIC_CONTENT");
  public static final TextAttributesKey INTERPOLATION = createTextAttributesKey("SLIM_INTERPOLATION");
  public static final TextAttributesKey FILTER = createTextAttributesKey("SLIM_FILTER");
  public static final TextAttributesKey FILTER_CONTENT = createTextAttributesKey("SLIM_FILTER_CONTENT");
  public static final TextAttributesKey BAD_CHARACTER = createTextAttributesKey("SLIM_BAD_CHARACTER");

  private SlimHighlighter() {
  }
}
