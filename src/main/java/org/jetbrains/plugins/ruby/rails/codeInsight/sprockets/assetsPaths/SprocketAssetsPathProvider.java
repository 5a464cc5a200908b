/*
 * Extension point through which load path providers are registered. Each provider maps a module
 * and an optional assets group to a possibly empty list of descriptors.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;

public interface SprocketAssetsPathProvider {
  ExtensionPointName<SprocketAssetsPathProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rails.assetsPathsProvider");

  @NotNull
  List<? extends LoadPathDescriptor> getLoadPath(@NotNull Module module, @Nullable AssetsGroup type);
}
