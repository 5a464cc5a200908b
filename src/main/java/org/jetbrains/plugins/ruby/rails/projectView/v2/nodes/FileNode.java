/*
 * Shows one file as a childless leaf. The constructor looks up the PSI file for the virtual file
 * and wraps it, with the location mark, in a NodeId. Each presentation update reads that PSI back
 * to get its name and file-type icon.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import java.util.List;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

/**
 * A file of a Rails application in the Rails project view: a leaf named after the file.
 */
public class FileNode extends RailsPsiElementNode<PsiFile> {
  public FileNode(@NotNull Module module, @NotNull VirtualFile file, @Nullable String locationRootMark, ViewSettings viewSettings) {
    super(module, viewSettings, createNodeId(module, file, locationRootMark));
  }

  @NotNull
  private static NodeId<PsiFile> createNodeId(@NotNull Module module, @NotNull VirtualFile file, @Nullable String locationRootMark) {
    // findFile returns null for a directory or a file without PSI; the assertion below reports the
    // path only when assertions are enabled.
    PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(file);
    assert psiFile != null : "no PSI for " + file.getPath();
    return new NodeId<>(psiFile, locationRootMark);
  }

  /**
   * Left empty because a file node is a leaf, so it adds neither children nor nested ranges.
   */
  @Override
  protected void buildChildren(@NotNull List<? super AbstractTreeNode> nodes, @NotNull List<? super TextRange> nestedEntitiesRanges) {
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // Matches only the node's own file, not the files that lie beside it.
    return file.equals(getVirtualFile());
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    PsiFile file = extractPsiFromValue();
    // When the element can no longer be extracted, the previous presentation is kept unchanged.
    if (file == null) return;
    data.setPresentableText(file.getName());
    data.setIcon(file.getFileType().getIcon());
  }

  @Override
  public String getTestPresentation() {
    // isValid is checked first so that a stale node prints "null" instead of reading its element.
    PsiFile file = isValid() ? extractPsiFromValue() : null;
    return file != null ? file.getName() : "null";
  }

  @NotNull
  @Override
  public SortInfo getSortInformation() {
    return SortInfo.FILE;
  }
}
