/*
 * Shows a module's RSpec spec folder as a project view node. The constructor asks the Rails facet
 * for the application home URL, derives the spec folder URL through RSpecUtil, resolves it to a
 * VirtualFile and hands both to the FolderSubFolderNode constructor. Rendering keeps the
 * superclass presentation but replaces its text with a bundle label, and a fixed sort key
 * positions the node among the other Rails folders.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecFolderNode extends FolderSubFolderNode {
  private static final String NODE_NAME = RBundle.message("rails.project.module.view.nodes.rspec.presentable");

  public RSpecFolderNode(@NotNull Module module, ViewSettings viewSettings) {
    // Both helpers run before super(), so they must be static. The module needs Rails paths and an
    // existing spec folder, which the asserts check.
    super(module, getRSpecTestsDir(module), getRSpecTestDirUrl(module), viewSettings);
  }

  private static VirtualFile getRSpecTestsDir(Module module) {
    final String url = getRSpecTestDirUrl(module);
    VirtualFile testsDir = VirtualFileManager.getInstance().findFileByUrl(url);
    assert testsDir != null;
    return testsDir;
  }


  private static String getRSpecTestDirUrl(Module module) {
    final StandardRailsPaths rapp = RailsFacetUtil.getRailsAppPaths(module);
    assert rapp != null;
    return RSpecUtil.getRailsSpecFolderPathOrUrl(rapp.getRailsApplicationHomeURL());
  }

  /**
   * Returns the literal string "null" when no VirtualFile is set, and "RSpec" otherwise.
   */
  public String getTestPresentation() {
    return getVirtualFile() == null ? "null" : "RSpec";
  }

  protected void updateImpl(@NotNull PresentationData data) {
    super.updateImpl(data);
    data.setPresentableText(NODE_NAME);
  }


  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.RSPEC_TESTS_FOLDER;
  }
}
