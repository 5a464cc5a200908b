/*
 * Project-view folder node for an app directory. It uses the APP_FOLDER sort slot, shows the
 * directory name in title case and uses "App Folder" as its name prefix. All other tree behaviour
 * comes from FolderNode.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public final class AppFolderNode extends FolderNode {
  public AppFolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings viewSettings) {
    super(module, directory, viewSettings);
  }

  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.APP_FOLDER;
  }

  @NotNull
  protected String getFolderPresentableName(@NotNull VirtualFile dir) {
    // toTitleCase capitalises the first letter of each word, so a directory named "app" is shown
    // as "App".
    return StringUtil.toTitleCase(dir.getPresentableName());
  }

  @NotNull
  protected String getNamePrefix() {
    return "App Folder";
  }
}
