/*
 * Declares the lexer's token types and the parser's node types as shared PuppetElementType
 * constants, so the lexers, parser and highlighter compare them by identity. Types up to
 * BAD_CHARACTER are leaf tokens. The later ones are nodes that PuppetParser wraps around those
 * tokens.
 */
package com.intellij.lang.puppet;

import com.intellij.psi.tree.IElementType;

/**
 * Tokens of the Puppet lexer and elements of the Puppet parser.
 */
public interface PuppetTokenTypes {
  IElementType NAME = new PuppetElementType("NAME");
  /** A capitalized name: a type or a resource reference. */
  IElementType CLASS_REFERENCE = new PuppetElementType("CLASS_REFERENCE");
  IElementType VARIABLE = new PuppetElementType("VARIABLE");
  IElementType SINGLE_QUOTED_STRING = new PuppetElementType("SINGLE_QUOTED_STRING");
  /**
   * A whole quoted string is one token, from quote to quote, including escapes.
   */
  IElementType DOUBLE_QUOTED_STRING = new PuppetElementType("DOUBLE_QUOTED_STRING");
  IElementType NUMBER = new PuppetElementType("NUMBER");
  IElementType REGEX = new PuppetElementType("REGEX");
  IElementType LINE_COMMENT = new PuppetElementType("LINE_COMMENT");
  IElementType BLOCK_COMMENT = new PuppetElementType("BLOCK_COMMENT");
  IElementType LPAREN = new PuppetElementType("(");
  IElementType RPAREN = new PuppetElementType(")");
  IElementType LBRACE = new PuppetElementType("{");
  IElementType RBRACE = new PuppetElementType("}");
  IElementType LBRACK = new PuppetElementType("[");
  IElementType RBRACK = new PuppetElementType("]");
  IElementType COMMA = new PuppetElementType(",");
  IElementType SEMICOLON = new PuppetElementType(";");
  /**
   * PuppetParser looks for this as the second token inside a brace to tell a hash from a block.
   */
  IElementType FARROW = new PuppetElementType("=>");
  IElementType EQ = new PuppetElementType("=");
  /**
   * Ends a parameter's default value in PuppetParser.
   */
  IElementType PIPE = new PuppetElementType("|");
  /**
   * Every other operator, including "==" and "=~", which the lexer keeps apart from EQ.
   */
  IElementType OPERATOR = new PuppetElementType("OPERATOR");
  /**
   * A single character that no lexer rule matches.
   */
  IElementType BAD_CHARACTER = new PuppetElementType("BAD_CHARACTER");

  /**
   * Node types that PuppetParser builds; none comes from the lexer.
   */
  IElementType QUOTED_TEXT = new PuppetElementType("QUOTED_TEXT");
  IElementType REGULAR_NAME_WRAPPER = new PuppetElementType("REGULAR_NAME_WRAPPER");
  IElementType VARIABLE_WRAPPER = new PuppetElementType("VARIABLE_WRAPPER");
  IElementType FUNCTION_CALL_EXPRESSION = new PuppetElementType("FUNCTION_CALL_EXPRESSION");
  IElementType PARENTHESIZED_EXPRESSIONS_LIST_BLOCK = new PuppetElementType("PARENTHESIZED_EXPRESSIONS_LIST_BLOCK");
  /**
   * Chosen over BLOCK for a brace whose list is empty or starts with a key followed by "=>".
   */
  IElementType HASH = new PuppetElementType("HASH");
  IElementType HASH_PAIR = new PuppetElementType("HASH_PAIR");
  IElementType ARRAY = new PuppetElementType("ARRAY");
  IElementType BLOCK = new PuppetElementType("BLOCK");
  IElementType PARAMETER = new PuppetElementType("PARAMETER");
}
