// Stand-in for the host platform's com.intellij.psi.impl.source.tree.TreeUtil.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/** Walks tree nodes. */
public final class TreeUtil {
  private TreeUtil() {
  }

  public static ASTNode findParent(ASTNode element, IElementType type) {
    for (ASTNode parent = element.getTreeParent(); parent != null; parent = parent.getTreeParent()) {
      if (parent.getElementType() == type) return parent;
    }
    return null;
  }

  public static ASTNode findParent(ASTNode element, TokenSet types) {
    for (ASTNode parent = element.getTreeParent(); parent != null; parent = parent.getTreeParent()) {
      if (types.contains(parent.getElementType())) return parent;
    }
    return null;
  }

  private static boolean isWhitespaceOrComment(ASTNode node) {
    return node.getPsi() instanceof PsiWhiteSpace || node.getPsi() instanceof PsiComment;
  }

  /** The node itself or the nearest sibling that is neither whitespace nor a comment, in the direction given. */
  public static ASTNode skipWhitespaceAndComments(ASTNode node, boolean forward) {
    ASTNode e = node;
    while (e != null && isWhitespaceOrComment(e)) e = forward ? e.getTreeNext() : e.getTreePrev();
    return e;
  }
}
