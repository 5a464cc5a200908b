/*
 * Folder node for the shared partials tree: each subdirectory becomes another
 * SharedPartialsSubFolderNode, and each plain file a FileNode. Both are tagged
 * "SHARED_PARTIALS_SUBTREE" and use the same view settings.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;

public class SharedPartialsSubFolderNode extends AbstractFolderNode {

  public SharedPartialsSubFolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings settings) {
    super(module, directory, "SHARED_PARTIALS_SUBTREE", settings);
  }

  /**
   * Returning this same type keeps every depth of the subtree under these rules.
   */
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    return new SharedPartialsSubFolderNode(module, directory, getSettings());
  }

  @NotNull
  protected String getNamePrefix() {
    return "Shared Partials";
  }

  /**
   * Does not call the superclass version, so any file type is listed; a null from createFileNode
   * leaves the file out.
   */
  protected void processNotDirectoryFile(List<AbstractTreeNode> children, VirtualFile file) {
    FileNode node = createFileNode(file);
    if (node != null) {
      children.add(node);
    }
  }

  protected FileNode createFileNode(VirtualFile file) {
    return new FileNode(getModule(), file, "SHARED_PARTIALS_SUBTREE", getSettings());
  }
}
