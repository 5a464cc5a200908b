/*
 * Lists a plain user directory in the Rails project view. Each non-directory file becomes a file
 * node, and each subdirectory becomes another node of this type with the same location mark. When
 * the module is a Rails app, the Sprockets asset roots are fetched once at construction, and
 * skipFileOrDir hides any entry that is one of those roots.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketAssetsLoadPathManager;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;

public class FolderSubFolderNode extends AbstractFolderNode {
  private final Set<VirtualFile> myRailsAssetsRoots;

  public FolderSubFolderNode(@NotNull Module module,
                             @NotNull VirtualFile directory,
                             @Nullable String locationMark,
                             ViewSettings viewSettings) {
    super(module, directory, locationMark, viewSettings);
    RailsApp railsApp = RailsApp.fromModule(module);

    // Null when the module is not a Rails app, so skipFileOrDir checks for null and callers of
    // getRailsAssetsRoots must handle it too.
    myRailsAssetsRoots = railsApp == null
                         ? null
                         : SprocketAssetsLoadPathManager.getInstance(railsApp).getAssetsRoots();
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    return new FolderSubFolderNode(module, directory, getLocationRootMark(), getSettings());
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "User Folder";
  }

  @Override
  protected boolean skipFileOrDir(@NotNull VirtualFile fileOrDir) {
    return myRailsAssetsRoots != null && myRailsAssetsRoots.contains(fileOrDir);
  }

  @Override
  protected void processNotDirectoryFile(List<AbstractTreeNode> nodes, VirtualFile file) {
    FileNode node = createFileNode(file);
    // createFileNode may return null, and such files are left out rather than added as empty
    // children.
    if (node != null) {
      nodes.add(node);
    }
  }

  protected Set<VirtualFile> getRailsAssetsRoots() {
    return myRailsAssetsRoots;
  }
}
