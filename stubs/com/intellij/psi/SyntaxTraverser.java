// Stand-in for the host platform's com.intellij.psi.SyntaxTraverser.
package com.intellij.psi;

import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.TreeTraversal;

import java.util.ArrayList;
import java.util.List;

/** Walks a PSI tree in a chosen order (parents before children, unless told otherwise). */
public final class SyntaxTraverser<T> {
  private final PsiElement myRoot;
  private final TreeTraversal myTraversal;

  private SyntaxTraverser(PsiElement root, TreeTraversal traversal) {
    myRoot = root;
    myTraversal = traversal;
  }

  public static SyntaxTraverser<PsiElement> psiTraverser(PsiElement root) {
    return new SyntaxTraverser<>(root, TreeTraversal.PRE_ORDER_DFS);
  }

  public SyntaxTraverser<T> withTraversal(TreeTraversal traversal) {
    return new SyntaxTraverser<>(myRoot, traversal);
  }

  /** The elements of the tree in the traversal's order. */
  @SuppressWarnings("unchecked")
  public JBIterable<T> traverse() {
    // The whole tree is collected into a list first, where the platform walks it lazily.
    List<PsiElement> nodes = myTraversal.traverse(myRoot, SyntaxTraverser::children);
    return (JBIterable<T>)JBIterable.from(nodes);
  }

  private static List<PsiElement> children(PsiElement element) {
    List<PsiElement> children = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
    return children;
  }
}
