/*
 * Supplies the app's vendor root to the shared assets lookup, with "./vendor/assets/" as the label
 * prefix for grouped entries.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class VendorAssetsPathProvider extends BaseRailsAssetsPathProvider {

  @Override
  protected VirtualFile getBaseDir(@NotNull RailsApp app) {
    return app.getVendorRoot();
  }

  @NotNull
  @Override
  protected String getPresentableName() {
    return "./vendor/assets/";
  }
}
