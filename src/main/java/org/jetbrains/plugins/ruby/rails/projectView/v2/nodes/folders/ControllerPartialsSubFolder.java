/*
 * Builds project-view nodes for a controller's template directory, keeping only partial views plus
 * any file not recognized as a Rails view. Each subdirectory becomes another node of this type
 * through createFolderNode, so the same filtering applies at every depth. The New action
 * preselects the ERB template.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.projectView.v2.PreselectTemplateCondition;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ViewNode;

public class ControllerPartialsSubFolder extends AbstractFolderNode {

  public ControllerPartialsSubFolder(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings viewSettings) {
    super(module, directory, "CONTROLLERS_SUBTREE", viewSettings);
  }

  @Override
  protected void processNotDirectoryFile(List<AbstractTreeNode> nodes, VirtualFile file) {
    Module module = getModule();
    RailsView presentableRailsView = RailsView.fromFile(file, module);
    // A null view means the file is not a recognized template, so it still gets a plain FileNode
    // under the controllers subtree mark. A recognized view that is not a partial matches neither
    // branch and is left out.
    if (presentableRailsView == null) {
      // looks like it is not a managed template file. But we'll show it anyway
      nodes.add(new FileNode(module, file, "CONTROLLERS_SUBTREE", getSettings()));
    } else if (presentableRailsView.isPartial()) {
      // The node is built from the view's own file rather than the file being processed.
      nodes.add(new ViewNode(module, presentableRailsView.getFile(), getSettings()));
    }
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    return new ControllerPartialsSubFolder(module, directory, getSettings());
  }

  @Override
  public Condition<AnAction> getPreselectNewActionCondition() {
    return new PreselectTemplateCondition("Erb File");
  }
}
