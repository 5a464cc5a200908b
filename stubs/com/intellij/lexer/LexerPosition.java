// Stand-in for the host platform's com.intellij.lexer.LexerPosition.
package com.intellij.lexer;

/**
 * A saved place of a lexer: the offset of the current token and the state before it.
 */
public interface LexerPosition {
  int getOffset();

  int getState();
}
