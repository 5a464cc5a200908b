/*
 * Read-only view of one load path: its root folder, optional group, a label for display and
 * whether it lies inside a gem.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;

public interface LoadPathDescriptor {
  VirtualFile getVirtualFile();

  @Nullable
  String getType();

  String getPresentableName();

  @Nullable
  AssetsGroup getGroup();

  /* true for load paths located inside gems */
  boolean isGemRoot();
}
