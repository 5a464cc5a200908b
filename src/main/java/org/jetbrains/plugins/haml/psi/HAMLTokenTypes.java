package org.jetbrains.plugins.haml.psi;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Tokens of the HAML lexer.
 */
public interface HAMLTokenTypes {
  /** Leading blanks of a line; its length is the line's indent. */
  IElementType INDENT = new IHAMLOuterElementType("INDENT");
  IElementType EOL = new IHAMLOuterElementType("EOL");
  /** {@code -}, {@code =}, {@code ~}, {@code !=}, {@code &=} before a line of Ruby code. */
  IElementType RUBY_CODE_MARKER = new IHAMLOuterElementType("RUBY_CODE_MARKER");
  /** The line break (with a {@code |} mark or after a trailing comma) inside a multi-line piece of Ruby code. */
  IElementType LINE_CONTINUATION = new IHAMLOuterElementType("LINE_CONTINUATION");
  /** Ruby code: after a code marker, in {@code {}} attributes, in {@code #{}}. */
  IElementType INJECTION_CODE = new IHAMLElementType("INJECTION_CODE");
  /** Stands for the HAML parts in the Ruby tree. */
  IElementType HAML_INJECTION_IN_RUBY = new IHAMLOuterElementType("HAML_INJECTION_IN_RUBY");

  IElementType TAG = new IHAMLElementType("TAG");
  IElementType CLASS = new IHAMLElementType("CLASS");
  IElementType ID = new IHAMLElementType("ID");
  IElementType ATTRIBUTES = new IHAMLElementType("ATTRIBUTES");
  IElementType TEXT = new IHAMLElementType("TEXT");
  IElementType DOCTYPE = new IHAMLElementType("DOCTYPE");
  IElementType COMMENT = new IHAMLElementType("COMMENT");
  IElementType FILTER = new IHAMLElementType("FILTER");
  IElementType FILTER_CONTENT = new IHAMLElementType("FILTER_CONTENT");
  IElementType INTERPOLATION_START = new IHAMLOuterElementType("INTERPOLATION_START");
  IElementType INTERPOLATION_END = new IHAMLOuterElementType("INTERPOLATION_END");

  /** Blanks inside a line, line ends and line continuations. */
  TokenSet SPACES = TokenSet.create(TokenType.WHITE_SPACE, EOL, LINE_CONTINUATION);
}
