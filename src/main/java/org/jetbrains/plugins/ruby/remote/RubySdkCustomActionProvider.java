/*
 * Extension point through which a plugin supplies one action button for the SDK tree UI.
 * getInstance reads the registered providers and returns the first, or null when none is
 * registered.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.treeStructure.Tree;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RubySdkCustomActionProvider {
  private static final Logger LOG = Logger.getInstance(RubySdkCustomActionProvider.class);
  private static final ExtensionPointName<RubySdkCustomActionProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.remote.sdkCustomActionProvider");

  public abstract AnActionButton createAction(@NotNull Project project,
                                              @NotNull Tree tree,
                                              @NotNull Disposable parentDisposable);

  @Nullable
  public static RubySdkCustomActionProvider getInstance() {
    // With several providers registered, only the first is used and the full list is logged as a
    // warning, so registration order decides which action appears.
    RubySdkCustomActionProvider[] extensions = EP_NAME.getExtensions();
    if (extensions.length == 0) {
      return null;
    }
    if (extensions.length > 1) {
      LOG.warn("Too many sdk custom actions registered (" + Arrays.asList(extensions) + ")");
    }
    return extensions[0];
  }
}
