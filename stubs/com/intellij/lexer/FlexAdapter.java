// Stand-in for the host platform's com.intellij.lexer.FlexAdapter.
package com.intellij.lexer;

public class FlexAdapter {
}
