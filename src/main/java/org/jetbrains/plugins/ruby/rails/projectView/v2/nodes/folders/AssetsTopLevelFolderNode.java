/*
 * Builds the children of the top-level assets node. For each assets group it shows the first of
 * the group's directory names that exists as a folder under the assets directory. It then adds
 * every Sprockets load path folder, reported by the registered providers, that is not one of those
 * group folders. All file lookups run inside a read action, and a missing or invalid assets
 * directory yields no children. The node's label, name prefix and sort slot are fixed, and its
 * icon replaces the one the superclass sets.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.LoadPathDescriptor;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.SprocketAssetsPathProvider;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * The top-level assets node (app/assets): one node an assets group (images, stylesheets,
 * javascripts) found there, then the load path folders that belong to no group.
 */
public class AssetsTopLevelFolderNode extends FolderSubFolderNode {
  public AssetsTopLevelFolderNode(@NotNull Module module, @NotNull VirtualFile assetsDirectory, ViewSettings viewSettings) {
    super(module, assetsDirectory, "ASSETS_SUBTREE", viewSettings);
  }

  @Nullable
  @Override
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    final List<AbstractTreeNode> result = new ArrayList<>();
    // The lambda fills result, and result is read only after runSafeReadActionOrCancel returns.
    RailsNodeDescriptor.runSafeReadActionOrCancel(() -> {
      final VirtualFile assetsDir = getVirtualFile();
      if (assetsDir == null || !assetsDir.isValid()) return;
      final Module module = getModule();
      final List<VirtualFile> groupDirs = new ArrayList<>();
      for (AssetsGroup group : AssetsGroup.values()) {
        for (String dirName : group.getDirectoryNames()) {
          final VirtualFile groupDir = assetsDir.findChild(dirName);
          if (groupDir != null && groupDir.isDirectory()) {
            result.add(new AssetsPredefinedGroupFolderNode(group, module, groupDir, getSettings()));
            groupDirs.add(groupDir);
            // Only the first existing directory name of each group gets a node, so a group never
            // appears twice even when several of its names exist.
            break;
          }
        }
      }
      for (SprocketAssetsPathProvider provider : SprocketAssetsPathProvider.EP_NAME.getExtensions()) {
        for (LoadPathDescriptor descriptor : provider.getLoadPath(module, null)) {
          final VirtualFile root = descriptor.getVirtualFile();
          // Folders already shown as groups are skipped, so a directory is not listed both as a
          // group and as a plain load path root; the check uses VirtualFile equality.
          if (root != null && root.isValid() && root.isDirectory() && !groupDirs.contains(root)) {
            result.add(new AssetsRootFolderNode(module, descriptor, getSettings()));
          }
        }
      }
    });
    // An empty list is reported as null, not as an empty collection.
    return result.isEmpty() ? null : result;
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    super.updateImpl(data);
    // This is set after super.updateImpl, so this icon overrides whatever the superclass chose.
    data.setIcon(RailsIcons.RAILS_PUBLIC_FOLDER_CLOSED);
  }

  @NotNull
  @Override
  protected String getFolderPresentableName(@NotNull VirtualFile dir) {
    return "Assets";
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Assets";
  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.ASSETS_FOLDER;
  }
}
