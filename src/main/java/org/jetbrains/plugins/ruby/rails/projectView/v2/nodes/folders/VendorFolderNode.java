/*
 * Supplies the project-view node for the module's vendor directory, which is resolved from the
 * module's Rails paths when the node is built. Listing is inherited from FolderNode. This class
 * hides children that SprocketsUtil reports as standard asset roots under the vendor directory,
 * and it places the node in the vendor sort slot.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class VendorFolderNode extends FolderNode {
  public VendorFolderNode(@NotNull final Module module, final ViewSettings viewSettings) {
    // getVendorDir runs before the superclass constructor, so it must be static; it asserts that
    // both the Rails paths and the directory exist.
    super(module, getVendorDir(module), viewSettings);
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Vendor";
  }

  private static String getVendorRootDirUrl(final Module module) {
    final StandardRailsPaths standardRailsPaths = RailsFacetUtil.getRailsAppPaths(module);
    assert standardRailsPaths != null;
    return standardRailsPaths.getVendorRootURL();
  }

  @Override
  protected boolean skipFileOrDir(@NotNull final VirtualFile childFileOrDir) {
    // This node's own directory is the parent against which each child is tested, together with
    // the inherited assets roots; a child for which isStdAssetsRoot returns true is left out of
    // the listing.
    final VirtualFile dir = getVirtualFile();
    assert dir != null;
    return SprocketsUtil.isStdAssetsRoot(getRailsAssetsRoots(), dir, childFileOrDir);
  }

  private static VirtualFile getVendorDir(final Module module) {
    final String url = getVendorRootDirUrl(module);

    final VirtualFileManager virtualFileManager = VirtualFileManager.getInstance();
    // Despite its name, this variable holds the vendor directory found at the vendor root URL.
    final VirtualFile helpersRootDir = virtualFileManager.findFileByUrl(url);
    assert helpersRootDir != null;
    return helpersRootDir;
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.VENDOR_FOLDER;
  }
}
