/*
 * Models one folder in the views tree and lists only subdirectories that are not the views folder
 * of a controller or a mailer. Nested directories become nodes of this same class through
 * createFolderNode, so the check repeats at every depth. Each node hands the views root URL to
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
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;

public class UnclassifiedViewsSubFolderNode extends FolderSubFolderNode {

  public UnclassifiedViewsSubFolderNode(@NotNull final Module module, @NotNull final VirtualFile directory, final ViewSettings viewSettings) {
    super(module, directory, getViewsRootDirUrl(module), viewSettings);
  }

  /**
   * Static because it runs inside the constructor's super(...) call; it asserts that the module
   * has Rails paths.
   */
  protected static String getViewsRootDirUrl(Module module) {
    final StandardRailsPaths standardRailsPaths = RailsFacetUtil.getRailsAppPaths(module);
    assert standardRailsPaths != null;
    return standardRailsPaths.getViewsRootURL();
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Views[partial]";
  }

  @Override
  protected void processDirectory(List<AbstractTreeNode> nodes, VirtualFile dir) {
    // The controller is checked before the mailer, and a match on either one drops the directory
    // without adding a node. Files never pass through this method, so they are not affected.
    final RailsController railsController = RailsController.fromViewsFolder(getModule(), dir.getUrl());
    if (railsController != null) {
      return;
    }

    final RailsMailer railsMailer = RailsMailer.fromViewsFolder(getModule(), dir.getUrl());
    if (railsMailer != null) {
      return;
    }

    super.processDirectory(nodes, dir);
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull final Module module,
                                                @NotNull final VirtualFile directory) {
    // Creating nested folders as this class keeps the controller and mailer filter active below
    // the first level.
    return new UnclassifiedViewsSubFolderNode(module, directory, getSettings());
  }
}
