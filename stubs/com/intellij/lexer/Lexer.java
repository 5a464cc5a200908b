// Stand-in for the host platform's com.intellij.lexer.Lexer.
package com.intellij.lexer;

public class Lexer {
}
