/*
 * Builds the project-view nodes for a Rails module's layouts directory and every folder nested in
 * it. Each node passes the layouts root URL from the module's Rails paths to its superclass.
 * Nested folders become new instances of this same class. Files that resolve to a RailsLayout
 * become LayoutNode entries, and all other files get the default file node.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.LayoutNode;

/**
 * @see RailsLayout
 * LayoutNode
 */
public class LayoutsSubFolder extends FolderSubFolderNode {

  public LayoutsSubFolder(@NotNull Module module,
                             @NotNull VirtualFile virtualFile,
                             final ViewSettings settings) {
    super(module, virtualFile, getLayoutsRootDirUrl(module), settings);
  }

  /**
   * Requires the module to have Rails app paths. With assertions enabled a missing configuration
   * fails here. With them disabled, the next call throws NullPointerException.
   */
  public static String getLayoutsRootDirUrl(final Module module) {
    final StandardRailsPaths rap = RailsFacetUtil.getRailsAppPaths(module);
    assert rap != null;
    return rap.getLayoutsRootURL();
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull final Module module, @NotNull final VirtualFile subfolder) {
    // Recursing with this class keeps deeper directories on the same layouts root and the same
    // layout-aware file handling.
    return new LayoutsSubFolder(module, subfolder, getSettings());
  }

  @Override
  @NotNull
  protected String getNamePrefix() {
    return "Layouts";
  }

  @Override
  protected FileNode createFileNode(final VirtualFile virtualFile) {
    RailsLayout layout = RailsLayout.fromFile(virtualFile, getModule());
    // A null from fromFile means the file is not recognised as a layout, so the generic file node
    // from the superclass is used.
    return layout != null ? new LayoutNode(getModule(), layout, getSettings()) : super.createFileNode(virtualFile);
  }
}
