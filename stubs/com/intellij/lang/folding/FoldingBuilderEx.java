// Stand-in for the host platform's com.intellij.lang.folding.FoldingBuilderEx.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;

/** Finds the foldable ranges of a file ("lang.foldingBuilder"). */
public abstract class FoldingBuilderEx {
  public abstract FoldingDescriptor[] buildFoldRegions(PsiElement root, Document document, boolean quick);

  public FoldingDescriptor[] buildFoldRegions(ASTNode node, Document document) {
    return buildFoldRegions(node.getPsi(), document, false);
  }

  public abstract String getPlaceholderText(ASTNode node);

  public abstract boolean isCollapsedByDefault(ASTNode node);
}
