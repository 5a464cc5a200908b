// Stand-in for the host platform's com.intellij.lexer.FlexLexer.
package com.intellij.lexer;

public class FlexLexer {
}
