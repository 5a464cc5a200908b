/*
 * Represents a directory under the controllers root and ties it to the helpers, views and layouts
 * folders that share its relative path. Child directories become nodes of the same type,
 * application controller files are dropped from the listing, and Ruby classes become controller
 * nodes when they resolve to a Rails controller. Both canRepresent and contains take this
 * directory's path relative to the controllers root and look up the same path under each related
 * root, so selecting a matching helper or view maps back to this node.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.rails.projectView.v2.PreselectGeneratorCondition;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ControllerClassNode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class ControllersSubFolderNode extends AbstractFolderNode {
  private static final Logger LOG = Logger.getInstance(ControllersSubFolderNode.class);

  public ControllersSubFolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings viewSettings) {
    // Defaults the location mark to the controllers subtree marker; the four-argument form lets
    // callers pass their own mark, which may be null.
    this(module, directory, "CONTROLLERS_SUBTREE", viewSettings);
  }

  public ControllersSubFolderNode(@NotNull Module module, @NotNull VirtualFile directory, @Nullable String locationRootMark, ViewSettings viewSettings) {
    super(module, directory, locationRootMark, viewSettings);
  }

  @Override
  public Condition<AnAction> getPreselectNewActionCondition() {
    return new PreselectGeneratorCondition("controller", "rspec_controller");
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    return new ControllersSubFolderNode(module, directory, getSettings());
  }

  @Override
  protected void processNotDirectoryFile(List<AbstractTreeNode> nodes, VirtualFile file) {
    // Returning before the inherited handling keeps application controller files out of this
    // folder's children.
    if (ControllersConventions.isApplicationControllerFile(file, getModule())) {
      return;
    }

    super.processNotDirectoryFile(nodes, file);
  }

  @Override
  protected AbstractTreeNode createClassNode(RClass rubyClass) {
    Module module = getModule();
    // A class that RailsController.fromClass cannot resolve falls back to a generic ClassNode that
    // carries this folder's location mark.
    RailsController railsController = RailsController.fromClass(rubyClass);
    if (railsController != null) {
      return new ControllerClassNode(module, railsController, getSettings());
    } else {
      return new ClassNode(module, rubyClass, getLocationRootMark(), getSettings());
    }
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Controllers folder";
  }

  @Override
  public boolean canRepresent(Object element) {
    // The inherited check runs first, and the related-root matching below applies only to
    // VirtualFile elements.
    if (super.canRepresent(element)) return true;
    if (!(element instanceof VirtualFile)) return false;

    final VirtualFile dir = getVirtualFile();
    if (dir == null) return false;
    Module module = getModule();
    // With a relative path of admin, the element matches only if it is exactly the admin directory
    // under the helpers, views or layouts root. An empty path makes isRoot compare against the
    // root itself.
    String relativePath = ControllersConventions.getRelativePathOfControllerFolder(dir.getUrl(), module);
    assert relativePath != null : "unable to get relatetive path for '" + dir + "', '" + module + "'";

    final VirtualFile helpersRoot = RailsUtil.getHelpersRoot(module);
    if (isRoot((VirtualFile)element, helpersRoot, relativePath)) return true;

    final VirtualFile viewRoot = RailsUtil.getViewsRoot(module);
    if (isRoot((VirtualFile)element, viewRoot, relativePath)) return true;

    VirtualFile layoutsRoot = RailsUtil.getLayoutsRoot(module);
    if (isRoot((VirtualFile)element, layoutsRoot, relativePath)) {
      return true;
    }

    return false;
  }

  private static boolean isRoot(@NotNull VirtualFile fileInQuestion, @Nullable VirtualFile root, @NotNull String relativePath) {
    // Yields false when the root is missing or has no folder at the relative path; Comparing.equal
    // handles a null lookup result.
    return root != null && Comparing.equal(fileInQuestion, relativePath.isEmpty() ? root : root.findFileByRelativePath(relativePath));
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    // Unlike canRepresent, a relative path that cannot be computed is logged and treated as not
    // contained, rather than asserted.
    if (super.contains(file)) return true;

    final VirtualFile thisDir = getVirtualFile();
    assert thisDir != null;
    Module module = getModule();
    String relativePath = ControllersConventions.getRelativePathOfControllerFolder(thisDir.getUrl(), module);
    if (relativePath == null) {
      LOG.warn("unable to get relative path for '" + thisDir + "', '" + module + "'");
      return false;
    }

    // files under the matching helpers, views and layouts folders also belong to this controllers folder
    final VirtualFile helpersRoot = RailsUtil.getHelpersRoot(module);
    if (checkIfUnderRoot(file, helpersRoot, relativePath)) return true;

    final VirtualFile viewsRoot = RailsUtil.getViewsRoot(module);
    if (checkIfUnderRoot(file, viewsRoot, relativePath)) return true;

    final VirtualFile layoutsRoot = RailsUtil.getLayoutsRoot(module);
    if (checkIfUnderRoot(file, layoutsRoot, relativePath)) return true;

    return false;
  }

  private static boolean checkIfUnderRoot(@NotNull VirtualFile file, @Nullable VirtualFile root, @NotNull String relativePath) {
    if (root != null) {
      final VirtualFile child = relativePath.length() == 0 ? root : root.findFileByRelativePath(relativePath);
      // Passing false for strict makes the folder count as its own ancestor, so with a path of
      // admin both helpers/admin itself and any file below it return true.
      if (child != null && VfsUtilCore.isAncestor(child, file, false)) {
        return true;
      }
    }
    return false;
  }
}
