// Stand-in for the host platform's com.intellij.lang.LighterASTNode.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

/** A light node of a tree being built: a type and a range of the text. */
public interface LighterASTNode {
  LighterASTNode[] EMPTY_ARRAY = new LighterASTNode[0];

  IElementType getTokenType();

  int getStartOffset();

  int getEndOffset();

  default int getTextLength() {
    return getEndOffset() - getStartOffset();
  }
}
