/*
 * Descriptor whose label is computed on first request from a supplied lazy value, so costly label
 * work runs only if the label is shown. Null is passed to the parent as the fixed label, and when
 * no lazy value is given the root's file name is used.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;

public class LazyLoadPathDescriptorImpl extends LoadPathDescriptorImpl {
  public LazyLoadPathDescriptorImpl(@NotNull VirtualFile root,
                                    @Nullable AssetsGroup group,
                                    @Nullable NotNullLazyValue<String> presentableName,
                                    boolean isGemRoot) {
    super(root, group, null, isGemRoot);
    this.myLazyPresentableName = presentableName;
  }

  public NotNullLazyValue<String> myLazyPresentableName;

  @Override
  public String getPresentableName() {
    return myLazyPresentableName != null ? myLazyPresentableName.getValue() : getVirtualFile().getName();
  }
}
