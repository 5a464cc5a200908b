/*
 * Shows the application controller as its own node built on the module's controllers root. Its
 * only children are the Ruby classes taken from the application controller file under that root. A
 * membership check first narrows candidates to that file, or to files belonging to the application
 * controller, and then applies the inherited controllers sub-folder rule.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ControllerClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class ApplicationFolderNode extends ControllersSubFolderNode {
  private final static String APPLICATION_NODE_TEXT = RBundle.message("rails.project.module.view.nodes.appication.presentable");

  public ApplicationFolderNode(@NotNull Module module, ViewSettings viewSettings) {
    super(module, RailsUtil.getControllersRoot(module), "APPLICATION", viewSettings);
  }

  @Nullable
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    // The capacity of 2 is only an initial size hint, and the list grows as needed.
    final List<AbstractTreeNode> children = new ArrayList<AbstractTreeNode>(2);
    addRClassesFromFile(children, getApplicationFile());
    return children;
  }

  protected void updateImpl(@NotNull PresentationData data) {
    data.setIcon(AllIcons.Nodes.Models);
    data.setPresentableText(APPLICATION_NODE_TEXT);
  }

  @Override
  public String getTestPresentation() {
    return APPLICATION_NODE_TEXT;
  }

  @Nullable
  private VirtualFile getApplicationFile() {
    final RailsApp app = RailsApp.fromModule(getModule());
    // The assert makes a Rails app a precondition. With assertions disabled, a non-Rails module
    // fails with a NullPointerException once the path is built below.
    assert app != null;

    final VirtualFile controllersRoot = getVirtualFile();

    // The relative path joins the project prefix, "application", the conventional controller
    // suffix and ".rb". For example, an empty prefix and a "_controller" suffix give
    // "application_controller.rb". The result is null when the node has no virtual file.
    return controllersRoot == null ? null : controllersRoot.findFileByRelativePath(
        app.getProjectPrefix() + "application" + ControllersConventions.getControllerFileSuffixFor("application", getModule()) + ".rb");
  }

  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.APPLICATION_FOLDER;
  }

  public boolean contains(@NotNull VirtualFile file) {
    // A file is rejected only when both tests fail. A file that is the application file, or that
    // belongs to the application controller, still has to pass the inherited check.
    if (!Comparing.equal(file, getApplicationFile()) && !isApplicationControllerItem(file, getModule())) {
      return false;
    }
    return super.contains(file);
  }

  public static boolean isApplicationControllerItem(VirtualFile file, Module module) {
    final RailsApp app = RailsApp.fromModule(module);
    // With no Rails app the controller is null, and that null is passed on unchanged.
    final RailsController controller = app != null ? app.getApplicationController() : null;
    return ControllerClassNode.isFileBelongsToController(file, controller);
  }
}
