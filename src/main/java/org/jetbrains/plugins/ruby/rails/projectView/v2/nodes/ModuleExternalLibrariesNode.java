/*
 * Builds an External Libraries subtree for one module from that module's order entries.
 * getLibraryEntries keeps the valid library and SDK entries, and getChildren makes a LibraryNode
 * for each of them. Each LibraryNode makes RootNodes for its CLASSES roots, and each RootNode
 * makes further RootNodes for its own children when asked. contains is answered at every level by
 * testing whether the file lies under the relevant roots, so it needs no child nodes. The entry
 * list is recomputed on each call rather than stored.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * "External Libraries" of a module in the Rails view: a node a library (gems, the Ruby SDK), each
 * with its root folders.
 */
public class ModuleExternalLibrariesNode extends ProjectViewNode<Module> {
  public ModuleExternalLibrariesNode(@NotNull Project project, @NotNull Module module, ViewSettings viewSettings) {
    super(project, module, viewSettings);
  }

  @NotNull
  private List<OrderEntry> getLibraryEntries() {
    final List<OrderEntry> result = new ArrayList<>();
    final Module module = getValue();
    // A null or disposed module yields an empty list, which leaves the node with no children and
    // makes contains false.
    if (module == null || module.isDisposed()) return result;
    for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
      // Only library and JDK entries count, and only while they are valid; module dependencies and
      // every other entry kind are left out.
      if ((entry instanceof LibraryOrderEntry || entry instanceof JdkOrderEntry) && entry.isValid()) {
        result.add(entry);
      }
    }
    return result;
  }

  @NotNull
  @Override
  public Collection<? extends AbstractTreeNode> getChildren() {
    final List<AbstractTreeNode> result = new ArrayList<>();
    // Children follow the order of the module's order entries, one LibraryNode for each.
    for (OrderEntry entry : getLibraryEntries()) {
      result.add(new LibraryNode(getProject(), entry, getSettings()));
    }
    return result;
  }

  /** True if the file lies under a root of one of the module's libraries. */
  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // The entries are recomputed here, and the loop stops at the first entry whose roots hold the
    // file.
    for (OrderEntry entry : getLibraryEntries()) {
      if (isUnderRoots(entry, file)) return true;
    }
    return false;
  }

  /**
   * Only CLASSES roots are checked. isAncestor with strict set to false also counts the root
   * itself as lying under it.
   */
  private static boolean isUnderRoots(@NotNull OrderEntry entry, @NotNull VirtualFile file) {
    for (VirtualFile root : entry.getFiles(OrderRootType.CLASSES)) {
      if (VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    return false;
  }

  @Override
  protected void update(@NotNull PresentationData presentation) {
    presentation.setPresentableText("External Libraries");
    presentation.setIcon(AllIcons.Nodes.Folder);
  }

  @Override
  public int getWeight() {
    // This is the largest int, so when siblings are ordered by weight this node comes after all of
    // them.
    return Integer.MAX_VALUE;
  }

  /** One library: its root folders as children. */
  private static final class LibraryNode extends ProjectViewNode<OrderEntry> {
    private LibraryNode(Project project, @NotNull OrderEntry entry, ViewSettings viewSettings) {
      super(project, entry, viewSettings);
    }

    @NotNull
    @Override
    public Collection<? extends AbstractTreeNode> getChildren() {
      final List<AbstractTreeNode> result = new ArrayList<>();
      final OrderEntry entry = getValue();
      // A null entry gives no children.
      if (entry == null) return result;
      // Each CLASSES root becomes one RootNode; roots of other types are not shown.
      for (VirtualFile root : entry.getFiles(OrderRootType.CLASSES)) {
        result.add(new RootNode(getProject(), root, getSettings()));
      }
      return result;
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      // Uses the same root test as the outer node, but only for this one entry.
      final OrderEntry entry = getValue();
      return entry != null && isUnderRoots(entry, file);
    }

    @Override
    protected void update(@NotNull PresentationData presentation) {
      final OrderEntry entry = getValue();
      // An empty label is shown when the entry is null.
      presentation.setPresentableText(entry != null ? entry.getPresentableName() : "");
      presentation.setIcon(AllIcons.Nodes.Folder);
    }
  }

  /** A root folder of a library. */
  private static final class RootNode extends ProjectViewNode<VirtualFile> {
    private RootNode(Project project, @NotNull VirtualFile root, ViewSettings viewSettings) {
      super(project, root, viewSettings);
    }

    @NotNull
    @Override
    public Collection<? extends AbstractTreeNode> getChildren() {
      final List<AbstractTreeNode> result = new ArrayList<>();
      final VirtualFile root = getValue();
      // A null or deleted root gets no children. Otherwise every child, file or folder, becomes
      // another RootNode, and deeper levels are built only when their own getChildren is called.
      if (root == null || !root.isValid()) return result;
      for (VirtualFile child : root.getChildren()) {
        result.add(new RootNode(getProject(), child, getSettings()));
      }
      return result;
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      final VirtualFile root = getValue();
      // With strict set to false, a RootNode contains its own file as well as everything under it.
      return root != null && VfsUtilCore.isAncestor(root, file, false);
    }

    @Override
    public VirtualFile getVirtualFile() {
      // Returns the wrapped file itself, so code that asks this node for its file gets the root or
      // child that it shows.
      return getValue();
    }

    @Override
    protected void update(@NotNull PresentationData presentation) {
      final VirtualFile root = getValue();
      presentation.setPresentableText(root != null ? root.getPresentableName() : "");
      // Directories get the folder icon and plain files get no icon.
      presentation.setIcon(root != null && root.isDirectory() ? AllIcons.Nodes.Folder : null);
    }
  }
}
