/*
 * Supplies the top-level project-view node for the helpers root directory, the entry point for
 * helper files that are not tied to a controller. create resolves that directory from the module's
 * Rails paths and builds the node. Listing and filtering are inherited from
 * UnclassifiedHelpersSubFolderNode, while this class fixes the display name, icon, location string
 * and sort slot.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsModuleNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class UnclassifiedHelpersFolderNode extends UnclassifiedHelpersSubFolderNode {

  /**
   * Read from the message bundle once when the class loads and shared by every instance; it is
   * shown as the node name whatever the directory is actually called.
   */
  private final static String HELPERS_PARTIAL_NAME = RBundle.message("rails.project.module.view.nodes.helpers.partial.presentable");

  protected UnclassifiedHelpersFolderNode(@NotNull final Module module, @NotNull final VirtualFile helpersRootDir, final ViewSettings viewSettings) {
    super(module, helpersRootDir, viewSettings);
  }

  @Nullable
  public static UnclassifiedHelpersFolderNode create(@NotNull final Module module, final ViewSettings viewSettings) {
    final VirtualFile helpersRootDir = getHelpersRootDir(module);
    // A directory that cannot be found gives a null node, so callers must check the result; with
    // assertions enabled, getHelpersRootDir fails before this point.
    if (helpersRootDir == null) {
      return null;
    }
    return new UnclassifiedHelpersFolderNode(module, helpersRootDir, viewSettings);
  }

  private static VirtualFile getHelpersRootDir(final Module module) {
    final String url = getHelpersRootDirUrl(module);

    final VirtualFileManager virtualFileManager = VirtualFileManager.getInstance();
    final VirtualFile helpersRootDir = virtualFileManager.findFileByUrl(url);
    assert helpersRootDir != null;
    return helpersRootDir;
  }

  @NotNull
  @Override
  protected String getFolderPresentableName(@NotNull final VirtualFile dir) {
    // The dir argument is ignored, so the root node always shows the same bundle text.
    return HELPERS_PARTIAL_NAME;
  }

  @Override
  protected void updateImpl(@NotNull final PresentationData data) {
    // Runs the inherited update first, so the icon and location string set below are applied last
    // and take precedence over anything it set.
    super.updateImpl(data);
    data.setIcon(RubyIcons.Rails.ProjectView.Incomplete_closed);
    data.setLocationString(RailsModuleNode.UNCLASSIFIED_TITLE);
  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.HELPERS_PARTIAL_FOLDER;
  }
}
