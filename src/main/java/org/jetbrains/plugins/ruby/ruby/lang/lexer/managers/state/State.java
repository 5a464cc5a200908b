/*
 * Holds a snapshot of lexer state: parser state number, lexer state, delimiter pair and brace
 * count.
 */
package org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.state;

import com.intellij.openapi.util.Pair;

public class State {
  // parser state
  public int yyState;


  public LexState lexState;
  public Pair<Character, Character> delimiters;
  public int braceCounter;

}
