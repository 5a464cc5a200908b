// Stand-in for the host platform's com.intellij.lexer.MergeFunction.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

/**
 * Decides the type of a merged token. It is called with the original lexer still at the token of the
 * given type; it may advance the lexer over the tokens it merges into this one.
 */
public interface MergeFunction {
  IElementType merge(IElementType type, Lexer originalLexer);
}
