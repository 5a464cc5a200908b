// Stand-in for the host platform's com.intellij.psi.impl.source.codeStyle.CodeEditUtil.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PostprocessReformattingAspect;

/** Tree changes made by code edits, and marks for the reformatting that follows them. */
public final class CodeEditUtil {
  private CodeEditUtil() {
  }

  public static void addChild(ASTNode parent, ASTNode child, ASTNode anchorBefore) {
    // Only adds the node; the platform's version also adjusts the surrounding white space.
    parent.addChild(child, anchorBefore);
  }

  public static void addChildren(ASTNode parent, ASTNode first, ASTNode last, ASTNode anchorBefore) {
    ASTNode end = last.getTreeNext();
    parent.addChildren(first, end, anchorBefore);
  }

  public static void removeChild(ASTNode parent, ASTNode child) {
    parent.removeChild(child);
  }

  public static void replaceChild(ASTNode parent, ASTNode oldChild, ASTNode newChild) {
    parent.replaceChild(oldChild, newChild);
  }

  /** The node is reformatted when the current change is over. */
  public static void markToReformat(ASTNode node, boolean value) {
    if (!value) return;
    PsiElement psi = node.getPsi();
    if (psi != null && psi.getContainingFile() != null) {
      PostprocessReformattingAspect.getInstance(psi.getProject()).markToReformat(psi);
    }
  }
}
