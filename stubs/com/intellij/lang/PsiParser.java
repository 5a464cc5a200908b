// Stand-in for the host platform's com.intellij.lang.PsiParser.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

/** Parses the builder's tokens, marking out the nodes of the tree, and returns the tree's root. */
public interface PsiParser {
  ASTNode parse(IElementType root, PsiBuilder builder);
}
