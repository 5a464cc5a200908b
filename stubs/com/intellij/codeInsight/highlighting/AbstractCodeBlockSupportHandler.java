// Stand-in for the host platform's com.intellij.codeInsight.highlighting.AbstractCodeBlockSupportHandler.
package com.intellij.codeInsight.highlighting;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/** Describes a language's keyword blocks (if ... else ... end), for matching keyword highlighting. */
public abstract class AbstractCodeBlockSupportHandler {
  /** Element types of blocks that stand on their own. */
  protected abstract TokenSet getTopLevelElementTypes();

  /** Keyword token types that open, split or close blocks. */
  protected abstract TokenSet getKeywordElementTypes();

  /** Element types of all blocks. */
  protected abstract TokenSet getBlockElementTypes();

  /** Element types of the parts that a block of the given type holds directly. */
  protected abstract TokenSet getDirectChildrenElementTypes(IElementType parentElementType);
}
