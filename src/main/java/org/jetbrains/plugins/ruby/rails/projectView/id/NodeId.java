package org.jetbrains.plugins.ruby.rails.projectView.id;

import com.intellij.ide.util.treeView.TreeAnchorizer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies any node from ruby on rails project view tree.
 * Node can be of any type - folders, PSI-files, some logical groupings.
 * Nodes are compared by an anchor of their PSI element and by locationRootMark,
 * an optional mark of the subtree the node belongs to.
 */
public final class NodeId<Element extends PsiElement> {
  /**
   * The anchor is stored instead of the element itself, so getPsiElement can return null once the
   * anchor no longer resolves.
   */
  @NotNull private final Object myElementAnchor;
  @Nullable private final VirtualFile myVirtualFile;
  @Nullable private final String myLocationRootMark;

  public NodeId(@NotNull Element element, @Nullable String locationRootMark) {
    this.myElementAnchor = TreeAnchorizer.getService().createAnchor(element);
    // Captured once at construction and never used by equals or hashCode.
    this.myVirtualFile = PsiUtilCore.getVirtualFile(element);
    this.myLocationRootMark = locationRootMark;
  }

  @Nullable
  public String getLocationRootMark() {
    return myLocationRootMark;
  }

  @Nullable
  public Element getPsiElement() {
    //noinspection unchecked
    return (Element)TreeAnchorizer.getService().retrieveElement(myElementAnchor);
  }

  @Nullable
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
  public String toString() {
    return "[psiElement = " + getPsiElement() + ", location mark = (" + getLocationRootMark() + ")]";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NodeId nodeId = (NodeId)o;

    // Identity is the anchor plus the mark, so one element shown in two subtrees gives two
    // distinct ids. Two null marks are equal.
    return Objects.equals(myLocationRootMark, nodeId.myLocationRootMark) && myElementAnchor.equals(nodeId.myElementAnchor);
  }

  @Override
  public int hashCode() {
    // Must hash exactly the fields compared in equals.
    return Objects.hash(myLocationRootMark, myElementAnchor);
  }
}
