/*
 * Top-level project-view node for a module's controllers root. It reuses the controller subfolder
 * behaviour but has its own icon, label and sort position. Instances come only from create, which
 * returns null when the module has no controllers root, so callers must check for null. The
 * inherited containment check is narrowed so that application controller items are not claimed.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class ControllersFolderNode extends ControllersSubFolderNode {
  /**
   * Resolved once from the message bundle when the class loads, and shared by the tree label and
   * the test presentation.
   */
  private static final String CONTROLLERS_NODE_TEXT = RBundle.message("rails.project.module.view.nodes.controllers.presentable");

  protected ControllersFolderNode(@NotNull Module module, @NotNull VirtualFile controllersRoot, ViewSettings viewSettings) {
    super(module, controllersRoot, viewSettings);
  }

  @Nullable
  public static ControllersFolderNode create(@NotNull Module module, ViewSettings viewSettings) {
    VirtualFile controllersRoot = RailsUtil.getControllersRoot(module);
    if (controllersRoot == null) {
      return null;
    }
    return new ControllersFolderNode(module, controllersRoot, viewSettings);
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    data.setIcon(RubyIcons.Rails.ProjectView.ControllerFolder);
    data.setPresentableText(CONTROLLERS_NODE_TEXT);
  }

  @Override
  public String getTestPresentation() {
    return CONTROLLERS_NODE_TEXT;
  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.CONTROLLERS_FOLDER;
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    Module module = getModule();
    // Checked before the inherited test, so a file that
    // ApplicationFolderNode.isApplicationControllerItem accepts is never contained here, even when
    // it lies under the related helpers, views or layouts folders.
    if (ApplicationFolderNode.isApplicationControllerItem(file, module)) {
      return false;
    }
    return super.contains(file);
  }
}
