/*
 * Top-level node for a module's layouts directory, with its own label, closed-folder icon and sort
 * position; otherwise it behaves as a layouts subfolder. The directory is resolved from a URL
 * through VirtualFileManager during construction, and an assertion requires it to exist.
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
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class LayoutsFolder extends LayoutsSubFolder {
  private final static String LAYOUTS_NAME = RBundle.message("rails.project.module.view.nodes.views.layouts.presentable");

  public LayoutsFolder(@NotNull Module module, ViewSettings viewSettings) {
    super(module, getLayoutsRootDir(module), viewSettings);
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.LAYOUTS_FOLDER;
  }

  @Override
  protected void updateImpl(@NotNull final PresentationData data) {
    data.setPresentableText(LAYOUTS_NAME);
    data.setIcon(RailsIcons.RAILS_LAYOUTS_FOLDER_CLOSED);
  }

  private static VirtualFile getLayoutsRootDir(Module module) {
    String url = getLayoutsRootDirUrl(module);
    // findFileByUrl returns null when nothing exists at the URL; the assertion below catches that
    // only when assertions are enabled.
    final VirtualFile modelsRootDir = VirtualFileManager.getInstance().findFileByUrl(url);
    assert modelsRootDir != null;
    return modelsRootDir;
  }
}
