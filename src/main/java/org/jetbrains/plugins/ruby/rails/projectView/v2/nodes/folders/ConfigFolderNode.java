/*
 * A plain folder node fixed on the module's config root, shown with the Config prefix and sorted
 * into the config slot.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * The application's config folder (routes, environments, initializers, ...).
 */
public class ConfigFolderNode extends FolderNode {
  public ConfigFolderNode(@NotNull Module module, ViewSettings viewSettings) {
    super(module, getConfigRootDir(module), viewSettings);
  }

  @NotNull
  private static VirtualFile getConfigRootDir(@NotNull Module module) {
    // Both lookups throw NullPointerException if the module has no Rails application paths or the
    // config directory does not exist, and the node is then never constructed.
    final String url = Objects.requireNonNull(RailsFacetUtil.getRailsAppPaths(module)).getConfigRootURL();
    return Objects.requireNonNull(VirtualFileManager.getInstance().findFileByUrl(url));
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Config";
  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.CONFIG_FOLDER;
  }
}
