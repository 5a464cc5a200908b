/*
 * Declares the token types produced when lexing RDoc and YARD comment text, each an
 * RDocElementType carrying a debug name. Classes implement this interface to use the constants by
 * short name; RDocSyntaxHighlighter does so to build its colour map. Two sets group YARD token
 * types so callers can test membership, for example whether a token is an "@!" directive.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface RDocTokenTypes {

  /**
   * Highlighted as KEYWORD; RULE, declared next to it, has no colour mapping in
   * RDocSyntaxHighlighter.
   */
  IElementType RESWORD = new RDocElementType("resword");
  IElementType RULE = new RDocElementType("rule");

  IElementType DIRECTIVE = new RDocElementType("directive");
  IElementType BOLD = new RDocElementType("bold");
  IElementType ITALIC = new RDocElementType("italic");
  IElementType TYPE_WRITER = new RDocElementType("type_writer");

  IElementType HEADINGS = new RDocElementType("headings");
  IElementType URL = new RDocElementType("url");
  IElementType EMAIL = new RDocElementType("email");

  /**
   * RDocLexer merges consecutive CHARACTER tokens into one token.
   */
  IElementType CHARACTER = new RDocElementType("character");
  IElementType SYMBOL = new RDocElementType("symbol");
  IElementType LIST = new RDocElementType("list");
  IElementType TYPE = new RDocElementType("type");

  /**
   * Unlike PARAM, this carries a plain debug name rather than a tag spelling.
   */
  IElementType PARAM_NAME = new RDocElementType("parameter name");

  //YARD @ tags
  IElementType ABSTRACT = new RDocElementType("@abstract");
  IElementType API = new RDocElementType("@api");
  IElementType ATTR = new RDocElementType("@attr");
  IElementType AUTHOR = new RDocElementType("@author");
  IElementType DEPRECATED = new RDocElementType("@deprecated");
  IElementType EXAMPLE = new RDocElementType("@example");
  IElementType NOTE = new RDocElementType("@note");
  IElementType OPTION = new RDocElementType("@option");
  IElementType OVERLOAD = new RDocElementType("@overload");
  /**
   * PARAM, RETURN and RAISE are all coloured as keywords; most other tags have no mapping.
   */
  IElementType PARAM = new RDocElementType("@param");
  IElementType PRIVATE = new RDocElementType("@private");
  IElementType RAISE = new RDocElementType("@raise");
  IElementType RETURN = new RDocElementType("@return");
  IElementType SEE = new RDocElementType("@see");
  IElementType SINCE = new RDocElementType("@since");
  IElementType TODO = new RDocElementType("@todo");
  IElementType VERSION = new RDocElementType("@version");

  IElementType YIELD = new RDocElementType("@yield");
  IElementType YIELD_PARAM = new RDocElementType("@yieldparam");
  IElementType YIELD_RETURN = new RDocElementType("@yieldreturn");

  /**
   * Named TYPE_TAG so that it does not clash with TYPE, which is coloured as an identifier.
   */
  IElementType TYPE_TAG = new RDocElementType("@type");

  //YARD @!
  IElementType ATTRIBUTE_DIRECTIVE = new RDocElementType("@!attribute");
  IElementType ENDGROUP_DIRECTIVE = new RDocElementType("@!endgroup");
  IElementType GROUP_DIRECTIVE = new RDocElementType("@!group");
  IElementType MACRO_DIRECTIVE = new RDocElementType("@!macro");
  IElementType METHOD_DIRECTIVE = new RDocElementType("@!method");
  IElementType PARSE_DIRECTIVE = new RDocElementType("@!parse");
  IElementType SCOPE_DIRECTIVE = new RDocElementType("@!scope");
  IElementType VISIBILITY_DIRECTIVE = new RDocElementType("@!visibility");


  /**
   * Punctuation tokens whose debug name is their literal text.
   */
  IElementType LBRACKET = new RDocElementType("[");
  IElementType RBRACKET = new RDocElementType("]");
  IElementType RIGHTARROW = new RDocElementType("=>");
  IElementType LPAREN = new RDocElementType("(");
  IElementType RPAREN = new RDocElementType(")");
  IElementType LT = new RDocElementType("<");
  IElementType GT = new RDocElementType(">");
  IElementType LBRACE = new RDocElementType("{");
  IElementType RBRACE = new RDocElementType("}");
  IElementType COLON2 = new RDocElementType("::");
  IElementType COMMA = new RDocElementType(",");
  IElementType EQ = new RDocElementType("=");
  IElementType COLON = new RDocElementType(":");
  IElementType STAR = new RDocElementType("*");
  IElementType DOUBLE_STAR = new RDocElementType("**");
  IElementType AMP = new RDocElementType("&");
  /**
   * Shares the IDENTIFIER colour with TYPE.
   */
  IElementType MESSAGE = new RDocElementType("message");
  IElementType EOL = new RDocElementType("eol");
  IElementType WHITESPACE = new RDocElementType("whitespace");
  IElementType HASH = new RDocElementType("#");
  IElementType DELIMITER = new RDocElementType("delimiter");
  IElementType CID = new RDocElementType("cid");
  IElementType INTEGER = new RDocElementType("integer");
  IElementType FLOAT = new RDocElementType("float");
  IElementType STRING = new RDocElementType("string");
  IElementType VAR = new RDocElementType("var");
  IElementType GVAR = new RDocElementType("gvar");
  IElementType LINE_COMMENT = new RDocElementType("line comment");
  /**
   * COMMENT_DISABLE and COMMENT_ENABLE have "--" and "++" as their debug names.
   */
  IElementType COMMENT_DISABLE = new RDocElementType("--");
  IElementType COMMENT_ENABLE = new RDocElementType("++");

  /**
   * Aliases RDocElementType.ALL so implementers can reach it without naming RDocElementType.
   */
  TokenSet ALL_TYPES = RDocElementType.ALL;

  /**
   * Holds all eight "@!" directive types declared above; only ATTRIBUTE_DIRECTIVE and
   * METHOD_DIRECTIVE have a colour mapping.
   */
  TokenSet YARD_DIRECTIVES = TokenSet.create(
    ATTRIBUTE_DIRECTIVE, ENDGROUP_DIRECTIVE, GROUP_DIRECTIVE, MACRO_DIRECTIVE, METHOD_DIRECTIVE,
    PARSE_DIRECTIVE, SCOPE_DIRECTIVE, VISIBILITY_DIRECTIVE);

  TokenSet YARD_NOT_DEPRECATED_TAGS = TokenSet.create(
    ABSTRACT, API, AUTHOR, DEPRECATED, EXAMPLE, NOTE, OPTION, OVERLOAD,
    PARAM, PRIVATE, RAISE, RETURN, SEE, SINCE, TODO, VERSION, YIELD, YIELD_PARAM, YIELD_RETURN);
}
