/*
 * Supplies the Rails app root as the base directory for asset paths, with ./app/assets/ as the
 * label shown to users.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class AppAssetsPathProvider extends BaseRailsAssetsPathProvider {
  protected VirtualFile getBaseDir(@NotNull RailsApp app) {
    return app.getAppRoot();
  }

  @NotNull
  protected String getPresentableName() {
    return "./app/assets/";
  }
}
