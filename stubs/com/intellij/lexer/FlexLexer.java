// Stand-in for the host platform's com.intellij.lexer.FlexLexer.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.io.IOException;

/**
 * A scanner in the shape that JFlex generates: advance() returns the next token type, or null at the end.
 */
public interface FlexLexer {
  void yybegin(int state);

  int yystate();

  int getTokenStart();

  int getTokenEnd();

  IElementType advance() throws IOException;

  void reset(CharSequence buffer, int start, int end, int initialState);
}
