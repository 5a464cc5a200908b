// Stand-in for the host platform's com.intellij.psi.impl.source.tree.SharedImplUtil.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

/** The PSI operations that tree-backed elements share, done on their nodes. */
public final class SharedImplUtil {
  private SharedImplUtil() {
  }

  private static final com.intellij.util.CharTable ourCharTable = new com.intellij.util.CharTable() {
    private final java.util.Map<String, String> myStrings = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public CharSequence intern(CharSequence text) {
      String s = text.toString();
      return myStrings.computeIfAbsent(s, k -> k);
    }
  };

  /** The table that shares equal texts of the tree's tokens. */
  public static com.intellij.util.CharTable findCharTableByTree(ASTNode tree) {
    // This stub returns one table shared by every tree and never emptied, while the platform walks
    // up to the tree's root and uses that file element's own table.
    return ourCharTable;
  }

  public static PsiElement getParent(ASTNode node) {
    ASTNode parent = node.getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  public static PsiElement getFirstChild(ASTNode node) {
    ASTNode child = node.getFirstChildNode();
    return child == null ? null : child.getPsi();
  }

  public static PsiElement getLastChild(ASTNode node) {
    ASTNode child = node.getLastChildNode();
    return child == null ? null : child.getPsi();
  }

  public static PsiElement getNextSibling(ASTNode node) {
    ASTNode next = node.getTreeNext();
    return next == null ? null : next.getPsi();
  }

  public static PsiElement getPrevSibling(ASTNode node) {
    ASTNode prev = node.getTreePrev();
    return prev == null ? null : prev.getPsi();
  }

  /** The children's PSI; only the composite children unless all are asked for. */
  public static PsiElement[] getChildren(ASTNode node, boolean withLeaves) {
    List<PsiElement> result = new ArrayList<>();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (withLeaves || child instanceof CompositeElement) {
        PsiElement psi = child.getPsi();
        if (psi != null) result.add(psi);
      }
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  public static PsiFile getContainingFile(ASTNode node) {
    ASTNode root = node;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    PsiElement psi = root instanceof FileElement ? root.getPsi() : null;
    return psi instanceof PsiFile ? (PsiFile)psi : null;
  }

  /** Valid while the node is in the current tree of a valid file (a file parsed anew has a new tree). */
  public static boolean isValid(ASTNode node) {
    ASTNode root = node;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    if (!(root instanceof FileElement)) return false;
    PsiElement psi = root.getPsi();
    if (psi instanceof com.intellij.psi.impl.source.PsiFileImpl impl && impl.getTreeElementIfCreated() != root) return false;
    return psi instanceof PsiFile && psi.isValid();
  }

  public static Project getProject(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null || file == element) {
      throw new IllegalStateException("Element is not in a file: " + element);
    }
    return file.getProject();
  }

  public static PsiManager getManager(PsiElement element) {
    return PsiManager.getInstance(element.getProject());
  }

  public static PsiElement findElementAt(ASTNode node, int offset) {
    ASTNode leaf = node.findLeafElementAt(offset);
    return leaf == null ? null : leaf.getPsi();
  }

  public static int getStartOffsetInParent(ASTNode node) {
    return node instanceof TreeElement ? ((TreeElement)node).getStartOffsetInParent()
                                       : node.getStartOffset() - (node.getTreeParent() == null ? 0 : node.getTreeParent().getStartOffset());
  }

  public static void acceptChildren(PsiElement element, PsiElementVisitor visitor) {
    PsiElement child = element.getFirstChild();
    while (child != null) {
      PsiElement next = child.getNextSibling();
      child.accept(visitor);
      child = next;
    }
  }

  public static PsiReference[] getReferences(PsiElement element) {
    PsiReference reference = element.getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  // ---- changes ----

  /** A copy of the node, kept in a holder file so that the copy still has a file and a project. */
  public static PsiElement copy(PsiElement element, ASTNode node) {
    ASTNode copy = node.copyElement();
    PsiFile file = element.getContainingFile();
    DummyHolder holder = new DummyHolder(file == null ? null : file.getManager(), element, element.getLanguage());
    holder.getTreeElement().rawAddChildren((TreeElement)copy);
    return copy.getPsi();
  }

  private static ASTNode copyToAdd(PsiElement element) {
    ASTNode node = element.getNode();
    if (node == null) throw new IncorrectOperationException("Element has no tree node: " + element);
    return node.copyElement();
  }

  public static PsiElement add(ASTNode parent, PsiElement element) {
    ASTNode copy = copyToAdd(element);
    parent.addChild(copy);
    separate(copy);
    return copy.getPsi();
  }

  public static PsiElement addBefore(ASTNode parent, PsiElement element, PsiElement anchor) {
    ASTNode copy = copyToAdd(element);
    parent.addChild(copy, anchor == null ? null : anchor.getNode());
    separate(copy);
    return copy.getPsi();
  }

  public static PsiElement addAfter(ASTNode parent, PsiElement element, PsiElement anchor) {
    ASTNode copy = copyToAdd(element);
    ASTNode before = anchor == null ? parent.getFirstChildNode() : anchor.getNode().getTreeNext();
    parent.addChild(copy, before);
    separate(copy);
    return copy.getPsi();
  }

  public static void delete(ASTNode node) {
    ASTNode parent = node.getTreeParent();
    if (parent == null) throw new IncorrectOperationException("Cannot delete a root element");
    PsiFile file = parent.getPsi().getContainingFile();
    parent.removeChild(node);
    keepRemoved(file, node);
  }

  public static void deleteChildRange(ASTNode parent, PsiElement first, PsiElement last) {
    ASTNode end = last.getNode().getTreeNext();
    PsiFile file = parent.getPsi().getContainingFile();
    List<ASTNode> removed = new ArrayList<>();
    for (ASTNode child = first.getNode(); child != null && child != end; child = child.getTreeNext()) removed.add(child);
    parent.removeRange(first.getNode(), end);
    for (ASTNode child : removed) keepRemoved(file, child);
  }

  /** Removed elements are kept in a holder file, so that they still tell their manager and project. */
  private static void keepRemoved(PsiFile file, ASTNode node) {
    if (file == null) return;
    new DummyHolder(file.getManager(), null, node.getPsi().getLanguage()).getTreeElement().rawAddChildren((TreeElement)node);
  }

  public static PsiElement replace(ASTNode node, PsiElement newElement) {
    ASTNode parent = node.getTreeParent();
    if (parent == null) throw new IncorrectOperationException("Cannot replace a root element");
    ASTNode copy = copyToAdd(newElement);
    parent.replaceChild(node, copy);
    return copy.getPsi();
  }

  /**
   * A node added among children that stand on lines of their own is kept apart from the code it touches by the
   * blank run (line breaks and indent) that separates the first two of its siblings; the formatter lays it out later.
   */
  public static void separate(ASTNode node) {
    ASTNode parent = node.getTreeParent();
    if (blank(node)) return;
    List<ASTNode> separator = new ArrayList<>();
    boolean seen = false;
    for (ASTNode child = parent.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child == node) continue;
      if (!blank(child)) {
        if (seen && !separator.isEmpty()) break;
        seen = true;
        separator.clear();
      }
      else if (seen) separator.add(child);
    }
    if (!seen || separator.stream().noneMatch(n -> n.getText().contains("\n"))) return;
    ASTNode before = leaf(node, false);
    if (before != null && !blank(before)) {
      for (ASTNode blank : separator) parent.addChild(blank.copyElement(), node);
    }
    ASTNode after = leaf(node, true);
    if (after != null && !blank(after)) {
      ASTNode anchor = node.getTreeNext();
      for (ASTNode blank : separator) parent.addChild(blank.copyElement(), anchor);
    }
  }

  private static boolean blank(ASTNode node) {
    return node.getFirstChildNode() == null && node.getText().isBlank();
  }

  /** The leaf next to the node, after or before it, in the whole tree. */
  private static ASTNode leaf(ASTNode node, boolean next) {
    ASTNode sibling = null;
    for (ASTNode n = node; n != null && sibling == null; n = n.getTreeParent()) sibling = next ? n.getTreeNext() : n.getTreePrev();
    while (sibling != null && sibling.getFirstChildNode() != null) sibling = next ? sibling.getFirstChildNode() : sibling.getLastChildNode();
    return sibling;
  }
}
