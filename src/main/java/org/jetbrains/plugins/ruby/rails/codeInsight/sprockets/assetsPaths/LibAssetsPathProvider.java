/*
 * Supplies the app's libs root to the shared assets lookup, with "./lib/assets/" as the label
 * prefix for grouped entries.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class LibAssetsPathProvider extends BaseRailsAssetsPathProvider {

  @Override
  protected VirtualFile getBaseDir(@NotNull RailsApp app) {
    return app.getLibsRoot();
  }

  @NotNull
  @Override
  protected String getPresentableName() {
    return "./lib/assets/";
  }
}
