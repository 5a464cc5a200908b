package org.jetbrains.plugins.ruby.erb.psi;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Tokens of the ERB lexer. The tag tokens are named by their text, which callers rely on.
 */
public interface ERbTokenTypes {
  /** Template text between the tags, handed to the template data language. */
  IElementType TEMPLATE_CHARACTERS_IN_RHTML = new IERbElementType("TEMPLATE_CHARACTERS_IN_RHTML", "template text");
  /** Ruby code inside a tag. */
  IElementType RUBY_CODE_CHARACTERS = new IERbElementType("RUBY_CODE_CHARACTERS", "Ruby code");
  /** Stands for the ERB parts in the template data tree. */
  IElementType RHTML_INJECTION_IN_HTML = new IERbOuterElementType("RHTML_INJECTION_IN_HTML", "ERB injection");
  /** Stands for the template parts in the Ruby tree. */
  IElementType RHTML_INJECTION_IN_RUBY = new IERbOuterElementType("RHTML_INJECTION_IN_RUBY", "template text");

  /**
   * The tag tokens are named by their text. The three end tokens share "%>" but are distinct
   * objects, and they are compared by identity.
   */
  IElementType ERB_SCRIPTLET_START = new IERbElementType("<%");
  IElementType ERB_EXPRESSION_START = new IERbElementType("<%=");
  IElementType ERB_RAW_EXPRESSION_START = new IERbElementType("<%==");
  IElementType ERB_COMMENT_START = new IERbElementType("<%#");
  IElementType ERB_SCRIPTLET_END = new IERbElementType("%>");
  /**
   * Kept apart from ERB_SCRIPTLET_END so that the parser closes each expression tag with its own
   * end token.
   */
  IElementType ERB_EXPRESSION_END = new IERbElementType("%>", "expression end");
  IElementType ERB_COMMENT_END = new IERbElementType("%>", "comment end");
  IElementType ERB_COMMENT_CHARACTERS = new IERbElementType("ERB_COMMENT_CHARACTERS", "comment");
  /** The {@code -} of {@code <%-} and {@code -%>} that trims the line break. */
  IElementType OMIT_NEW_LINE = new IERbElementType("-");
  IElementType FLEX_ERROR = new IERbElementType("FLEX_ERROR", "bad character");

  /**
   * The start, body and end of a comment tag.
   */
  TokenSet RHTML_ALL_COMMENT_TOKENS = TokenSet.create(ERB_COMMENT_START, ERB_COMMENT_CHARACTERS, ERB_COMMENT_END);
  /**
   * Every delimiter, trim marks included; code, text and comment bodies are left out.
   */
  TokenSet RHTML_SEPARATORS = TokenSet.create(ERB_SCRIPTLET_START, ERB_EXPRESSION_START, ERB_RAW_EXPRESSION_START,
                                              ERB_COMMENT_START, ERB_SCRIPTLET_END, ERB_EXPRESSION_END,
                                              ERB_COMMENT_END, OMIT_NEW_LINE);
  /**
   * Holds only the platform's whitespace token; the ERB lexer itself never returns it.
   */
  TokenSet RHTML_WHITE_SPACE_TOKENS = TokenSet.create(TokenType.WHITE_SPACE);
}
