/*
 * Plain holder for a load path's root, group, label and gem flag. The type is the group's name, or
 * null without a group; a null label falls back to the root's file name.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;

public class LoadPathDescriptorImpl implements LoadPathDescriptor {
  public LoadPathDescriptorImpl(@NotNull VirtualFile root, @Nullable AssetsGroup group, @Nullable String presentableName, boolean isGemRoot) {
    this.myRoot = root;
    this.myGroup = group;
    this.myPresentableName = presentableName;
    this.myIsGemRoot = isGemRoot;
  }

  /**
   * Root folder passed at construction; callers go through `getVirtualFile`.
   */
  public VirtualFile myRoot;
  private final AssetsGroup myGroup;
  private final String myPresentableName;
  private final boolean myIsGemRoot;

  @Override
  public VirtualFile getVirtualFile() {
    return myRoot;
  }

  @Nullable
  @Override
  public String getType() {
    return myGroup == null ? null : myGroup.getName();
  }

  @Override
  public boolean isGemRoot() {
    return myIsGemRoot;
  }

  @Nullable
  @Override
  public AssetsGroup getGroup() {
    return myGroup;
  }

  @Override
  public String getPresentableName() {
    // A null label here is also what lets the lazy subclass supply its own.
    return myPresentableName != null ? myPresentableName : myRoot.getName();
  }
}
