// Stand-in for the host platform's com.intellij.lang.WhitespacesAndCommentsBinder.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

import java.util.List;

/** Decides how many of the whitespace and comment tokens at a node's edge the node takes. */
public interface WhitespacesAndCommentsBinder {
  /** Gives the text of the i-th token of the list. */
  interface TokenTextGetter {
    CharSequence get(int i);
  }

  /**
   * Returns the index in {@code tokens} where the node's edge lies: for a left edge the node takes the
   * tokens from that index on, for a right edge it takes the tokens before it.
   */
  int getEdgePosition(List<IElementType> tokens, boolean atStreamEdge, TokenTextGetter getter);
}
