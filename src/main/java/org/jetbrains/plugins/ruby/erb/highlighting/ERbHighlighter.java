/*
 * Holds the color keys for ERB tag tokens, each created once from its external name; the private
 * constructor keeps the class from being instantiated.
 */
package org.jetbrains.plugins.ruby.erb.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * Color keys of the ERB tags.
 */
public final class ERbHighlighter {
  /**
   * Color schemes store their colors under these external names, so renaming a key cuts it off
   * from colors saved under the old name.
   */
  public static final TextAttributesKey COMMENT = createTextAttributesKey("RHTML_COMMENT_ID");
  public static final TextAttributesKey RHTML_SCRIPTLET_START = createTextAttributesKey("RHTML_SCRIPTLET_START_ID");
  public static final TextAttributesKey RHTML_SCRIPTLET_END = createTextAttributesKey("RHTML_SCRIPTLET_END_ID");
  public static final TextAttributesKey RHTML_EXPRESSION_START = createTextAttributesKey("RHTML_EXPRESSION_START_ID");
  public static final TextAttributesKey RHTML_EXPRESSION_END = createTextAttributesKey("RHTML_EXPRESSION_END_ID");
  /**
   * Colors the "-" trim mark of "<%-" and "-%>".
   */
  public static final TextAttributesKey OMIT_NEW_LINE = createTextAttributesKey("RHTML_OMIT_NEW_LINE_ID");
  /**
   * Colors the error token the lexer gives for a tag left open at the end of the text.
   */
  public static final TextAttributesKey FLEX_ERROR = createTextAttributesKey("RHTML_FLEX_ERROR_ID");

  private ERbHighlighter() {
  }
}
