/*
 * Offers a `bower_components` folder that sits beside the Rails app root, in the app root's parent
 * folder, as one load path. The same entry is returned whatever group is asked for, or an empty
 * list when the app, its parent or the folder is missing.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class BowerComponentsAssetsPathProvider implements SprocketAssetsPathProvider {
  @NotNull
  @Override
  public List<? extends LoadPathDescriptor> getLoadPath(@NotNull Module module, @Nullable AssetsGroup type) {
    RailsApp app = RailsApp.fromModule(module);
    final VirtualFile appRoot = app != null ? app.getAppRoot() : null;
    final VirtualFile appParent = appRoot != null ? appRoot.getParent() : null;
    // Each step short-circuits to null, so a missing app, root or parent just leads to an empty
    // result.
    final VirtualFile bowerComponentsDir = appParent != null ? appParent.findFileByRelativePath("bower_components") : null;
    final List<LoadPathDescriptor> bowerComponents = new SmartList<>();
    if (bowerComponentsDir != null) {
      bowerComponents.add(new LoadPathDescriptorImpl(bowerComponentsDir, null, "./bower_components", false));
    }
    return bowerComponents;
  }
}
