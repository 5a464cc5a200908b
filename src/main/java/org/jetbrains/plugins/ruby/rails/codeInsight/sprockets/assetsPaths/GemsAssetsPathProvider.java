/*
 * Collects asset folders shipped inside the module's gems for one assets group. For each gem with
 * a file and each directory name of the group, four places are probed in a fixed order:
 * `app/assets`, the gem's lib folder `assets`, root `assets` and `vendor/assets`. Every folder
 * found is added, so one gem can add several entries, all flagged as gem roots and labelled with
 * the gem name in brackets. A null group gives no entries.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;

public class GemsAssetsPathProvider implements SprocketAssetsPathProvider {
  @NotNull
  @Override
  public List<? extends LoadPathDescriptor> getLoadPath(@NotNull Module module, @Nullable AssetsGroup type) {
    if (type == null) {
      return Collections.emptyList();
    }
    List<LoadPathDescriptor> result = new ArrayList<>();
    // Gems whose file is null are skipped; result order follows gem order, then directory name,
    // then the four probes below.
    for (GemInfo gem : GemManager.getAllGems(module)) {
      final VirtualFile file = gem.getFile();
      if (file == null) {
        continue;
      }
      for (String subdirName : type.getDirectoryNames()) {
        VirtualFile appAssets = file.findFileByRelativePath("app/assets/" + subdirName);
        if (appAssets != null) result.add(createLoadPathDescriptor(appAssets, type, gem));

        VirtualFile gemLibFolder = gem.getLibFolder();
        VirtualFile libAssets = gemLibFolder != null ? gemLibFolder.findFileByRelativePath("assets/" + subdirName) : null;
        if (libAssets != null) result.add(createLoadPathDescriptor(libAssets, type, gem));

        VirtualFile assetsInRoot = file.findFileByRelativePath("assets/" + subdirName);
        if (assetsInRoot != null) result.add(createLoadPathDescriptor(assetsInRoot, type, gem));

        VirtualFile vendorAssets = file.findFileByRelativePath("vendor/assets/" + subdirName);
        if (vendorAssets != null) result.add(createLoadPathDescriptor(vendorAssets, type, gem));
      }
    }
    // Hands back the shared empty list when nothing was found, else the mutable list built here.
    return !result.isEmpty() ? result : Collections.emptyList();
  }

  private static LoadPathDescriptor createLoadPathDescriptor(VirtualFile assetsDirectory, AssetsGroup type, GemInfo gem) {
    String presentableName = getPresentableName(gem);
    return new LoadPathDescriptorImpl(assetsDirectory, type, presentableName, true);
  }

  private static String getPresentableName(@NotNull GemInfo gem) {
    // For a gem named "sass" the label is "[sass]".
    return "[" + gem.getName() + "]";
  }
}
