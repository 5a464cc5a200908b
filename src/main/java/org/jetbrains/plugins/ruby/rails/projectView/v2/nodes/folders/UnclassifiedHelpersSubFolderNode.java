/*
 * Models one folder in the helpers tree and lists only files that are not helpers belonging to a
 * controller. Each nested directory becomes another node of this class through createFolderNode,
 * so the same filter applies at every depth. Each node also passes the helpers root URL to
 * FolderSubFolderNode.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;

public class UnclassifiedHelpersSubFolderNode extends FolderSubFolderNode {

  public UnclassifiedHelpersSubFolderNode(@NotNull final Module module, @NotNull final VirtualFile directory, final ViewSettings viewSettings) {
    super(module, directory, getHelpersRootDirUrl(module), viewSettings);
  }

  /**
   * Static because the constructor calls it inside super(...), before the instance exists; it
   * asserts that the module has Rails paths.
   */
  public static String getHelpersRootDirUrl(final Module module) {
    final StandardRailsPaths standardRailsPaths = RailsFacetUtil.getRailsAppPaths(module);
    assert standardRailsPaths != null;
    return standardRailsPaths.getHelpersRootURL();
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Helpers[partial]";
  }

  @Override
  protected void processNotDirectoryFile(List<AbstractTreeNode> nodes, VirtualFile file) {
    final RailsHelper railsHelper = RailsHelper.fromFile(getModule(), file);
    // Only a file that resolves to a helper with a controller is dropped; non-helper files and
    // helpers without a controller go to the inherited handling, which decides whether they are
    // added to nodes.
    if (railsHelper == null || railsHelper.getController() == null) {
      super.processNotDirectoryFile(nodes, file);
    }
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull final Module module,
                                                @NotNull final VirtualFile directory) {
    // Keeps nested folders as this class rather than a plain folder node, so the controller-helper
    // filter is not lost below the first level.
    return new UnclassifiedHelpersSubFolderNode(module, directory, getSettings());
  }
}
