// Stand-in for the host platform's com.intellij.formatting.ASTBlock.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** A block made for a tree node. */
public interface ASTBlock extends Block {
  ASTNode getNode();

  static ASTNode getNode(Block block) {
    return block instanceof ASTBlock ? ((ASTBlock)block).getNode() : null;
  }

  static IElementType getElementType(Block block) {
    ASTNode node = getNode(block);
    return node == null ? null : node.getElementType();
  }

  static PsiElement getPsiElement(Block block) {
    ASTNode node = getNode(block);
    return node == null ? null : node.getPsi();
  }
}
