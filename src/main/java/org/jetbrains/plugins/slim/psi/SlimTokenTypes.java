/*
 * Token types for Slim source and the token sets grouped from them. Most are fresh SlimElementType
 * instances tied to the Slim language. A few reuse or wrap platform and XML types, so whitespace
 * and tag-name tokens are recognised as such by platform and XML code. Each constant is one static
 * shared object, and element types compare by identity. The two sets at the end decide which
 * tokens count as comments and which hold embedded code.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTokenType;

public interface SlimTokenTypes {

  IElementType CODE_COMMENT = new SlimElementType("Code comment");
  IElementType HTML_COMMENT = new SlimElementType("Html comment");
  IElementType CONDITIONAL_COMMENT = new SlimElementType("Conditional comment");
  IElementType INDENT = new SlimElementType("Indent");
  /**
   * Aliasing the platform whitespace type, rather than creating a Slim one, lets generic platform
   * code treat these tokens as whitespace.
   */
  IElementType WHITESPACE = TokenType.WHITE_SPACE;
  IElementType EOL = new SlimElementType("End of line");

  IElementType DOCTYPE_KWD = new SlimElementType("Doctype keyword");
  IElementType DOCTYPE = new SlimElementType("Doctype");
  /**
   * Tag names are plain XML name tokens, so XML-side code sees a Slim tag name exactly as it sees
   * an XML one.
   */
  IElementType TAG = XmlTokenType.XML_NAME;

  /**
   * The two wrappers are Slim-language types whose leaves are built as XML_NAME and
   * XML_START_TAG_START nodes. Their empty default text gives an empty leaf when no text is
   * supplied.
   */
  IElementType PSEUDO_TAG_NAME = new SlimWrapperTokenType(XmlTokenType.XML_NAME, "");
  IElementType PSEUDO_TAG_START = new SlimWrapperTokenType(XmlTokenType.XML_START_TAG_START, "");

  IElementType ID_START = new SlimElementType("Id start (#)");
  IElementType CLASS_START = new SlimElementType("Class start (.)");
  IElementType CLASS = new SlimElementType("Class");
  IElementType ID = new SlimElementType("ID");
  IElementType ESCAPED_CALL = new SlimElementType("Escaped call");
  IElementType UNESCAPED_CALL = new SlimElementType("Unescaped call");
  IElementType CONTROL_CODE_START = new SlimElementType("Control code start");

  IElementType STATIC_CONTENT_START = new SlimElementType("Start of static content");
  IElementType STATIC_CONTENT = new SlimElementType("Static content");
  IElementType INTERPOLATION_START = new SlimElementType("Start of interpolation");
  IElementType INTERPOLATION_END = new SlimElementType("End of interpolation");
  IElementType UNESCAPED_INTERPOLATION_START = new SlimElementType("Start of un-escaped interpolation");
  IElementType UNESCAPED_INTERPOLATION_END = new SlimElementType("End of un-escaped interpolation");

  IElementType ATTR_NAME = new SlimElementType("Attribute name");
  IElementType EQUALS = new SlimElementType("=");

  IElementType OPEN_BRACE = new SlimElementType("Opening brace");
  IElementType CLOSE_BRACE = new SlimElementType("Closing brace");

  IElementType STRING_LITERAL = new SlimElementType("String literal");
  IElementType FILTER = new SlimElementType("Filter name");
  IElementType FILTER_CONTENT = new SlimElementType("Filter's content");

  IElementType BAD_CHARACTER = new SlimElementType("Bad character");
  IElementType COLON = new SlimElementType("\":\"");
  IElementType SPLAT_SHORTCUT = new SlimElementType("Splat shortcut");
  IElementType ATTRIBUTE_SHORTCUT = new SlimElementType("Attribute shortcut");
  IElementType ATTRIBUTE_SHORTCUT_VALUE = new SlimElementType("Attribute shortcut value");
  IElementType RUBY_CODE = new SlimElementType("Ruby code");
  IElementType COFFEE_CODE = new SlimElementType("CoffeeScript code");
  IElementType JAVASCRIPT_CODE = new SlimElementType("JavaScript code");
  IElementType CSS_CODE = new SlimElementType("CSS code");
  IElementType SASS_CODE = new SlimElementType("SASS code");
  IElementType SCSS_CODE = new SlimElementType("SCSS code");
  IElementType LESS_CODE = new SlimElementType("LESS code");
  IElementType STYLUS_CODE = new SlimElementType("STYLUS code");
  IElementType DYNAMIC_TAG_SYMBOL = new SlimElementType("Dynamic tag");
  IElementType LEADING_TRAILING_SPACE_SYMBOL = new SlimElementType("LEADING_TRAILING_SPACE_SYMBOLS");


  /**
   * The one token built as SlimOuterElementType, so it alone passes an instanceof
   * SlimOuterElementType check.
   */
  IElementType SLIM_INJECTION_IN_RUBY = new SlimOuterElementType("Slim injection in ruby");

  /**
   * CONDITIONAL_COMMENT is left out of this set, so only code and HTML comments are treated as
   * comments through it.
   */
  TokenSet COMMENTS = TokenSet.create(CODE_COMMENT, HTML_COMMENT);
  /**
   * Groups the eight embedded-language code tokens; FILTER_CONTENT and SLIM_INJECTION_IN_RUBY are
   * not part of it.
   */
  TokenSet OUTER_CODE = TokenSet.create(RUBY_CODE, COFFEE_CODE, JAVASCRIPT_CODE, CSS_CODE, SASS_CODE, SCSS_CODE, LESS_CODE, STYLUS_CODE);

}
