// Stand-in for the host platform's com.intellij.lexer.MergingLexerAdapter.
package com.intellij.lexer;

public class MergingLexerAdapter {
}
