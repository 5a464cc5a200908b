package org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.state;

/**
 * Lexer expression states that decide how a newline and a leading +/- are read next.
 */
public enum Expr {
  BEG,/* ignore newline, +/- is a sign. */
  MID,/* newline significant, +/- is a sign. */
  ARG,/* newline significant, +/- is a operator. */
  END,/* newline significant, +/- is a operator. */
  CMD_ARG,  /* newline significant, +/- is a operator. */
  CMD_BRACE, /*Enclosing brace */
  DOT_OR_COLON,
  CLASS,
  FNAME,
}
