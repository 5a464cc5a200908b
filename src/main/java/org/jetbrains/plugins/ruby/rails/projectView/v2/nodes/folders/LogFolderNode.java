/*
 * Shows a Rails module's log directory as a project-view folder with the log-folder icon. The
 * directory URL is built from the application home URL and resolved through VirtualFileManager
 * once, in the constructor. Presentation keeps everything the superclass sets except the icon.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;

/**
 * @see RailsFacetUtil#getRailsAppPaths(com.intellij.openapi.module.Module)
 */
public class LogFolderNode extends FolderNode {

  public LogFolderNode(@NotNull Module module, final ViewSettings settings) {
    super(module, getLogRootDir(module), settings);
  }

  /**
   * The assert demands an existing log directory. With assertions disabled, a missing directory
   * hands null to the superclass.
   */
  private static VirtualFile getLogRootDir(final Module module) {
    final String logRootDirUrl = getLogRootDirUrl(module);
    final VirtualFileManager vfm = VirtualFileManager.getInstance();
    final VirtualFile modelsRootDir = vfm.findFileByUrl(logRootDirUrl);
    assert modelsRootDir != null;
    return modelsRootDir;
  }
  private static String getLogRootDirUrl(final Module module) {
    StandardRailsPaths rap = RailsFacetUtil.getRailsAppPaths(module);
    assert rap != null;
    // The log location is derived from the application home URL by buildLogUrl, not read from a
    // separate configured path.
    return StandardRailsPaths.buildLogUrl(rap.getRailsApplicationHomeURL());
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "log";
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    // The superclass runs first so that the icon set next replaces any icon it chose.
    super.updateImpl(data);
    data.setIcon(AllIcons.Nodes.LogFolder);
  }
}
