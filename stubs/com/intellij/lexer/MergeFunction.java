// Stand-in for the host platform's com.intellij.lexer.MergeFunction.
package com.intellij.lexer;

public interface MergeFunction {
}
