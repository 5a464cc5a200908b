/*
 * Resolves asset load paths under a Rails app's `assets` folder, with subclasses choosing the
 * parent folder and the label prefix. `getAssetsSubdir` finds the `assets` child of that folder;
 * `getLoadPath` and `getExtendedRootLoadPath` build descriptors from it. With no group, each child
 * of `assets` whose name does not match an assets group is listed. With a group, the first of its
 * directory names found under `assets` gives a single entry. A missing app, folder or `assets`
 * child yields an empty list or null.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsConstants;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public abstract class BaseRailsAssetsPathProvider implements SprocketAssetsPathProvider {

  @NotNull
  protected abstract String getPresentableName();

  @Nullable
  protected abstract VirtualFile getBaseDir(@NotNull RailsApp app);

  @NotNull
  @Override
  public List<? extends LoadPathDescriptor> getLoadPath(@NotNull Module module, @Nullable AssetsGroup type) {
    // Null when there is no Rails app, the subclass has no base folder, or that folder has no
    // `assets` child.
    VirtualFile assetsRootDir = getAssetsSubdir(module);
    if (assetsRootDir != null) {
      if (type == null) {
        // `getChildren` returns plain files as well as folders, so both can become entries; each
        // keeps its own presentable name.
        List<LoadPathDescriptor> descriptors = ContainerUtil.mapNotNull(assetsRootDir.getChildren(), file -> {
          if (SprocketsConstants.isMatchesAssetsGroup(file.getName())) {
            return null;
          }
          return new LoadPathDescriptorImpl(file, null, file.getPresentableName(), false);
        });
        return descriptors;
      }
      // Only the first directory name that exists is used, so at most one descriptor is returned;
      // for Lib with a group named "images" the label is "./lib/assets/images".
      for (String subdirName : type.getDirectoryNames()) {
        VirtualFile assetsDir = assetsRootDir.findFileByRelativePath(subdirName);
        if (assetsDir != null) {
          List<LoadPathDescriptor> descriptors =
            Collections.singletonList(new LoadPathDescriptorImpl(assetsDir, type, getPresentableName() + type.getName(), false));
          return descriptors;
        }
      }
    }
    return Collections.emptyList();
  }

  /**
   * Describes the `assets` folder itself, with no group and the bare prefix as its label.
   */
  @Nullable
  public LoadPathDescriptor getExtendedRootLoadPath(@NotNull Module module) {
    VirtualFile assetsRootDir = getAssetsSubdir(module);
    return assetsRootDir != null ? new LoadPathDescriptorImpl(assetsRootDir, null, getPresentableName(), false) : null;
  }

  @Nullable
  private VirtualFile getAssetsSubdir(@Nullable Module module) {
    RailsApp app = RailsApp.fromModule(module);
    VirtualFile dir = app == null ? null : getBaseDir(app);
    return dir != null ? dir.findChild("assets") : null;
  }
}
