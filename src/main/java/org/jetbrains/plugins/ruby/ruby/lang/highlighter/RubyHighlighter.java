/*
 * Holds one shared TextAttributesKey constant per Ruby highlighting role, each created once at
 * class load through key(). Every external name gets the "RUBY_" prefix. A colour scheme that does
 * not set a key itself uses the key's fallback, so keys that share a fallback look alike by
 * default; the string, regexp, words and heredoc parts all share the string colour.
 */
package org.jetbrains.plugins.ruby.ruby.lang.highlighter;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import org.jetbrains.annotations.NonNls;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * The text attribute keys of Ruby code, each falling back to the platform's default colour of the
 * same role.
 */
public final class RubyHighlighter {
  /**
   * A compile-time constant, so key() can read it while the fields below are still being
   * initialized; changing it renames every key at once, e.g. "KEYWORD" becomes "RUBY_KEYWORD".
   */
  @NonNls private static final String PREFIX = "RUBY_";

  public static final TextAttributesKey KEYWORD = key("KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey NUMBER = key("NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  /**
   * The external name is "RUBY_STRING", not "RUBY_SIMPLE_STRING"; colour schemes store their
   * settings under the external name, so that string, not the field name, is what must stay
   * stable.
   */
  public static final TextAttributesKey SIMPLE_STRING = key("STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey INTERPOLATED_STRING = key("INTERPOLATED_STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey ESCAPE_SEQUENCE = key("ESCAPE_SEQUENCE", DefaultLanguageHighlighterColors.VALID_STRING_ESCAPE);
  public static final TextAttributesKey INVALID_ESCAPE_SEQUENCE = key("INVALID_ESCAPE_SEQUENCE", DefaultLanguageHighlighterColors.INVALID_STRING_ESCAPE);
  public static final TextAttributesKey REGEXP = key("REGEXP", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey WORDS = key("WORDS", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey HEREDOC_ID = key("HEREDOC_ID", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey HEREDOC_CONTENT = key("HEREDOC_CONTENT", DefaultLanguageHighlighterColors.STRING);
  /**
   * The expression parts of a string ("#{", its closing brace, and the "#" before a variable) take
   * the template-language default, which sets them apart from the string text around them.
   */
  public static final TextAttributesKey EXPR_IN_STRING = key("EXPR_IN_STRING", DefaultLanguageHighlighterColors.TEMPLATE_LANGUAGE_COLOR);
  public static final TextAttributesKey SYMBOL = key("SYMBOL", DefaultLanguageHighlighterColors.PREDEFINED_SYMBOL);
  public static final TextAttributesKey HASH_KEY = key("HASH_KEY", DefaultLanguageHighlighterColors.PREDEFINED_SYMBOL);
  public static final TextAttributesKey LINE_COMMENT = key("LINE_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey BLOCK_COMMENT = key("BLOCK_COMMENT", DefaultLanguageHighlighterColors.BLOCK_COMMENT);
  public static final TextAttributesKey IDENTIFIER = key("IDENTIFIER", DefaultLanguageHighlighterColors.IDENTIFIER);
  public static final TextAttributesKey CONSTANT = key("CONSTANT", DefaultLanguageHighlighterColors.CONSTANT);
  /**
   * Falls back to the class-name colour, while CONSTANT keeps the constant colour.
   */
  public static final TextAttributesKey CONSTANT_DECLARATION = key("CONSTANT_DECLARATION", DefaultLanguageHighlighterColors.CLASS_NAME);
  public static final TextAttributesKey GVAR = key("GVAR", DefaultLanguageHighlighterColors.GLOBAL_VARIABLE);
  public static final TextAttributesKey IVAR = key("IVAR", DefaultLanguageHighlighterColors.INSTANCE_FIELD);
  /**
   * Class variables borrow the static-field default, and instance variables borrow the
   * instance-field one.
   */
  public static final TextAttributesKey CVAR = key("CVAR", DefaultLanguageHighlighterColors.STATIC_FIELD);
  /**
   * These two external names end in "_ID" ("RUBY_LOCAL_VAR_ID", "RUBY_PARAMETER_ID"), although the
   * field names do not.
   */
  public static final TextAttributesKey LOCAL_VARIABLE = key("LOCAL_VAR_ID", DefaultLanguageHighlighterColors.LOCAL_VARIABLE);
  public static final TextAttributesKey PARAMETER = key("PARAMETER_ID", DefaultLanguageHighlighterColors.PARAMETER);
  public static final TextAttributesKey METHOD_NAME = key("METHOD_NAME", DefaultLanguageHighlighterColors.FUNCTION_DECLARATION);
  /**
   * Both call keys fall back to the function-call colour and differ only by external name:
   * "RUBY_SPECIFIC_CALL" and "RUBY_PARAMDEF_CALL".
   */
  public static final TextAttributesKey RUBY_SPECIFIC_CALL = key("SPECIFIC_CALL", DefaultLanguageHighlighterColors.FUNCTION_CALL);
  public static final TextAttributesKey RUBY_PARAMDEF_CALL = key("PARAMDEF_CALL", DefaultLanguageHighlighterColors.FUNCTION_CALL);
  public static final TextAttributesKey OPERATION_SIGN = key("OPERATION_SIGN", DefaultLanguageHighlighterColors.OPERATION_SIGN);
  public static final TextAttributesKey BRACKETS = key("BRACKETS", DefaultLanguageHighlighterColors.BRACKETS);
  public static final TextAttributesKey BRACES = key("BRACES", DefaultLanguageHighlighterColors.BRACES);
  public static final TextAttributesKey PARENTHESES = key("PARENTHESES", DefaultLanguageHighlighterColors.PARENTHESES);
  public static final TextAttributesKey COMMA = key("COMMA", DefaultLanguageHighlighterColors.COMMA);
  public static final TextAttributesKey DOT = key("DOT", DefaultLanguageHighlighterColors.DOT);
  public static final TextAttributesKey SEMICOLON = key("SEMICOLON", DefaultLanguageHighlighterColors.SEMICOLON);

  /**
   * No instances; only the constants are used.
   */
  private RubyHighlighter() {
  }

  /**
   * Prefixes the name and registers the key with its fallback through the platform factory.
   */
  private static TextAttributesKey key(@NonNls final String name, final TextAttributesKey fallback) {
    return createTextAttributesKey(PREFIX + name, fallback);
  }
}
