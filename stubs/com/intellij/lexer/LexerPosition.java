// Stand-in for the host platform's com.intellij.lexer.LexerPosition.
package com.intellij.lexer;

public interface LexerPosition {
}
