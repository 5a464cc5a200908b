/*
 * Turns the asset folders listed by the app's `SprocketAssetsLoadPathManager` into ungrouped load
 * paths. Entries are produced only when no group is asked for, the module has a Rails app with an
 * application root, and the manager lists at least one folder. Each label is the folder's path
 * relative to the application root, prefixed by "./", and is computed lazily. A folder outside
 * that root is labelled with its own name.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketAssetsLoadPathManager;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class UsersCustomAssetsPathProvider implements SprocketAssetsPathProvider {
  @NotNull
  @Override
  public List<? extends LoadPathDescriptor> getLoadPath(@NotNull Module module, @Nullable AssetsGroup type) {
    // Custom folders carry no group, so any group request gets nothing.
    if (type != null) {
      return Collections.emptyList();
    }
    RailsApp app = RailsApp.fromModule(module);
    if (app != null) {
      final VirtualFile railsAppHome = app.getRailsApplicationRoot();
      if (railsAppHome != null) {
        final SprocketAssetsLoadPathManager loadPathManager = SprocketAssetsLoadPathManager.getInstance(app);
        final List<VirtualFile> loadPathDirs = loadPathManager.getUsedDefinedAssetsDirs();
        if (!loadPathDirs.isEmpty()) {
          List<LoadPathDescriptorImpl> loadPathsDescriptors = new ArrayList<>();
          for (VirtualFile pathDir : loadPathDirs) {
            // Passing `pathDir` and `railsAppHome` into the lazy value defers the relative-path
            // work until a label is read.
            loadPathsDescriptors.add(new LazyLoadPathDescriptorImpl(pathDir, null, new NotNullLazyValue<String>() {
              @NotNull
              @Override
              protected String compute() {
                // With root /proj and folder /proj/front/css the relative path is "front/css",
                // giving "./front/css"; a null result means the folder is not under the root.
                final String relativePath = VfsUtilCore.getRelativePath(pathDir, railsAppHome, '/');
                return relativePath != null ? "./" + relativePath : pathDir.getName();
              }
            }, false));
          }
          return loadPathsDescriptors;
        }
      }
    }
    return Collections.emptyList();
  }
}
