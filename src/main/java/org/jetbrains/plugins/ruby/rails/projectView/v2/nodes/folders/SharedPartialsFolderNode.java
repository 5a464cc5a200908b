/*
 * Represents the default shared partials root of a Rails module as a top-level project view node.
 * The constructor resolves the root URL from the facet's StandardRailsPaths into a VirtualFile and
 * passes it to SharedPartialsSubFolderNode, so that class builds the children. This subclass only
 * changes the label, icon and sort key.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class SharedPartialsFolderNode extends SharedPartialsSubFolderNode {
  private static final String SHARED_PARTIALS_FOLDER = RBundle.message("rails.project.module.view.nodes.shared.partials.presentable");


  public SharedPartialsFolderNode(Module module, ViewSettings viewSettings) {
    super(module, getSharedPartialsUrl(module), viewSettings);
  }

  /**
   * Returns the resolved directory, not a URL. The module must have Rails paths and the directory
   * must exist, as the asserts require.
   */
  private static VirtualFile getSharedPartialsUrl(Module module) {
    final StandardRailsPaths rapp = RailsFacetUtil.getRailsAppPaths(module);
    assert rapp != null;

    final String sharedRootUrl = rapp.getDefaultSharedPartialsRootURL();
    final VirtualFile sharedRoot = VirtualFileManager.getInstance().findFileByUrl(sharedRootUrl);

    assert sharedRoot != null;

    return sharedRoot;
  }

  public String getTestPresentation() {
    return SHARED_PARTIALS_FOLDER;
  }

  /**
   * Does not call super.updateImpl, so the presentation is just the bundle label and the closed
   * partials-folder icon.
   */
  protected void updateImpl(@NotNull final PresentationData data) {
    data.setPresentableText(SHARED_PARTIALS_FOLDER);
    data.setIcon(RailsIcons.RAILS_PARTIALS_FOLDER_CLOSED);
  }

  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.SHARED_PARTIALS_FOLDER;
  }
}
