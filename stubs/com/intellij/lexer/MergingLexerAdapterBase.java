// Stand-in for the host platform's com.intellij.lexer.MergingLexerAdapterBase.
package com.intellij.lexer;

public class MergingLexerAdapterBase {
}
