// Stand-in for the host platform's com.intellij.lexer.LayeredLexer.
package com.intellij.lexer;

public class LayeredLexer {
}
