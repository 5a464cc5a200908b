/*
 * Shows the parts of a Rails db folder that no other node covers, marked with an incomplete icon
 * and the unclassified location string. The constructor resolves the db folder URL, built from the
 * app home URL, and also records the migrations root URL. While children are collected, that
 * directory and the schema and seeds files are skipped, and every other entry goes to the
 * FolderSubFolderNode handling.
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
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsModuleNode;

public class UnclassifiedDBFolderNode extends FolderSubFolderNode {
  private final String myMigrationsRootURL;

  public UnclassifiedDBFolderNode(@NotNull Module module, ViewSettings viewSettings) {
    super(module, getDBRootDir(module), getDBRootDirUrl(module), viewSettings);
    final StandardRailsPaths rapp = RailsFacetUtil.getRailsAppPaths(module);
    assert rapp != null;
    myMigrationsRootURL = rapp.getMigrationsRootURL();
  }

  protected void processDirectory(List<AbstractTreeNode> result, VirtualFile directory) {
    // Matching uses exact string equality with the URL stored at construction.
    if (directory.getUrl().equals(myMigrationsRootURL)) {
      return;
    }
    super.processDirectory(result, directory);
  }

  protected void processNotDirectoryFile(List<AbstractTreeNode> result, VirtualFile file) {
    // schema.rb is matched case-sensitively but seeds.rb ignores case, so "Seeds.rb" is hidden
    // while "Schema.rb" is still listed.
    if (file.getName().equals("schema.rb") || file.getName().equalsIgnoreCase("seeds.rb")) {
      return;
    }
    super.processNotDirectoryFile(result, file);
  }

  protected void updateImpl(@NotNull PresentationData data) {
    super.updateImpl(data);
    data.setIcon(RubyIcons.Rails.ProjectView.Incomplete_minor_closed);
    data.setLocationString(RailsModuleNode.UNCLASSIFIED_TITLE);
  }

  @NotNull
  protected String getNamePrefix() {
    return "DB[partial]";
  }

  /**
   * Resolves the db folder URL to a VirtualFile; the folder must exist, as the assert requires.
   */
  private static VirtualFile getDBRootDir(Module module) {
    final String url = getDBRootDirUrl(module);
    VirtualFile modelsRootDir = VirtualFileManager.getInstance().findFileByUrl(url);
    assert modelsRootDir != null;
    return modelsRootDir;
  }

  private static String getDBRootDirUrl(Module module) {
    final StandardRailsPaths rapp = RailsFacetUtil.getRailsAppPaths(module);
    assert rapp != null;
    return StandardRailsPaths.buildDBFolderUrl(RailsFacetUtil.getRailsAppHomeDirPathUrl(module));
  }
}
