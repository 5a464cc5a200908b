/*
 * Supplies the top-level project-view node for the views root directory, showing view folders that
 * are not tied to a controller or mailer. On top of the filter inherited from
 * UnclassifiedViewsSubFolderNode, it hides the shared partials and layouts directories. Their URLs
 * are read once from the module's Rails paths in the constructor. Only this root node checks those
 * two URLs, because nested folders are built as UnclassifiedViewsSubFolderNode. create resolves
 * the root directory and builds the node, and the class fixes the name, icon, location string and
 * sort slot.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsModuleNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class UnclassifiedViewsFolderNode extends UnclassifiedViewsSubFolderNode {

  private final static String VIEWS_PARTIAL_NAME = RBundle.message("rails.project.module.view.nodes.views.partial.presentable");

  /**
   * Both URLs are null when the module has no Rails paths; String.equals(null) is false, so in
   * that case no directory is skipped for these reasons.
   */
  private final String myDefaultSharedPartialsRootURL;
  private final String myDefaultLayoutsRootURL;

  protected UnclassifiedViewsFolderNode(@NotNull final Module module, @NotNull final VirtualFile viewsRootDir, final ViewSettings viewSettings) {
    super(module, viewsRootDir, viewSettings);

    final StandardRailsPaths railsAppPaths = RailsFacetUtil.getRailsAppPaths(module);
    myDefaultSharedPartialsRootURL = railsAppPaths != null ? railsAppPaths.getDefaultSharedPartialsRootURL() : null;
    myDefaultLayoutsRootURL = railsAppPaths != null ? railsAppPaths.getLayoutsRootURL() : null;
  }

  @Nullable
  public static UnclassifiedViewsFolderNode create(@NotNull final Module module, final ViewSettings viewSettings) {
    final VirtualFile viewsRootDir = getViewsRootDir(module);
    if (viewsRootDir == null) {
      return null;
    }
    return new UnclassifiedViewsFolderNode(module, viewsRootDir, viewSettings);
  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.VIEWS_PARTIAL_FOLDER;
  }

  @Override
  protected void processDirectory(List<AbstractTreeNode> nodes, VirtualFile dir) {
    // Matching is by exact URL string: if dir's URL equals the layouts root URL, the method
    // returns without adding anything to nodes, and that subtree is never listed under this node.
    final String dirUrl = dir.getUrl();
    if (dirUrl.equals(myDefaultSharedPartialsRootURL)) {
      return;
    }

    if (dirUrl.equals(myDefaultLayoutsRootURL)) {
      return;
    }

    // Directories that pass still go through the parent's controller and mailer checks before any
    // node is added.
    super.processDirectory(nodes, dir);
  }

  @NotNull
  @Override
  protected String getFolderPresentableName(@NotNull final VirtualFile dir) {
    return VIEWS_PARTIAL_NAME;
  }

  @Override
  protected void updateImpl(@NotNull final PresentationData data) {
    // The parent update runs first, so the icon and location string below override anything it
    // set.
    super.updateImpl(data);
    data.setIcon(RubyIcons.Rails.ProjectView.Incomplete_closed);
    data.setLocationString(RailsModuleNode.UNCLASSIFIED_TITLE);
  }

  private static VirtualFile getViewsRootDir(final Module module) {
    final String url = getViewsRootDirUrl(module);

    final VirtualFileManager virtualFileManager = VirtualFileManager.getInstance();
    final VirtualFile viewsRootDir = virtualFileManager.findFileByUrl(url);
    assert viewsRootDir != null;
    return viewsRootDir;
  }
}
