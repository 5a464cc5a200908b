/*
 * Shows a Rails controller class as a project-view tree node. Its children are the controller's
 * partials folder, its helper, its action methods and the leftover view files, and files dropped
 * on it are moved into the controller's views folder. buildChildren collects the views folder and
 * helper directory into a set that canRepresent then checks, so the node stands for those
 * directories only once children have been built. Drops from the tree and from outside both
 * resolve the views folder first, then run the platform move handler with that folder as its
 * target. contains and isFileBelongsToController count the controller file, helper file, helper
 * directory, anything under the views folder and layout files.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.DropTargetNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringActionHandlerFactory;
import com.intellij.refactoring.move.MoveHandler;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.projectView.v2.PreselectTemplateCondition;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ControllerPartialsFolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class ControllerClassNode extends ClassNode implements DropTargetNode {
  private final RailsController myController;
  @NotNull
  private Set<VirtualFile> myDirectoriesToMimic = new HashSet<VirtualFile>();

  public ControllerClassNode(@NotNull Module module,
                             @NotNull RailsController controller,
                             ViewSettings settings) {
    super(module, controller.getRClass(), "CONTROLLER_IN_CONTROLLERS_SUBTREE", settings);
    this.myController = controller;
  }


  //==================================================
  // Drop support to allow move files to view folder
  public boolean canDrop(@NotNull final TreeNode[] sourceNodes) {
    // Refuses the drop when the node is invalid, when the controller has no views folder or no PSI
    // directory for it, or when no source node maps to a file or directory; otherwise
    // MoveHandler.canMove decides with the views folder as target.
    if (!isValid()) return false;
    final Project project = getProject();
    final PsiDirectory viewsFolder = getViewsFolder(project);
    if (viewsFolder == null) return false;

    final PsiFileSystemItem[] sourceElements = extractPsiItems(sourceNodes, project);
    if (sourceElements.length <= 0) return false;

    return MoveHandler.canMove(sourceElements, viewsFolder);
  }

  @Nullable
  private PsiDirectory getViewsFolder(@NotNull Project project) {
    VirtualFile virtualFile = getVirtualFile();
    assert virtualFile != null;

    // Resolves the controller again from the node's file rather than using myController; the
    // asserts rely on callers having checked isValid first.
    final RailsController controller = RailsController.fromFile(getModule(), virtualFile);
    assert controller != null;
    return getViewsFolder(controller, project);
  }

  /**
   * Repeats the canDrop checks but does not call canMove; an empty extraction means there is
   * nothing to move, so it returns quietly.
   */
  public void drop(@NotNull TreeNode[] sourceNodes, @NotNull DataContext dataContext) {
    if (!isValid()) return;

    final Project project = getProject();
    final PsiDirectory viewsFolder = getViewsFolder(project);
    if (viewsFolder == null) return;
    final PsiFileSystemItem[] sourceElements = extractPsiItems(sourceNodes, project);
    if (sourceElements.length == 0) {
      return;
    }
    doDrop(viewsFolder, sourceElements, dataContext, false);
  }

  /**
   * Files from outside the tree already arrive as PSI items, so no extraction is needed; a null
   * array is ignored.
   */
  public void dropExternalFiles(@Nullable PsiFileSystemItem[] sourceFileArray, DataContext dataContext) {
    if (sourceFileArray == null) return;
    if (!isValid()) return;
    final Project project = getProject();
    final PsiDirectory viewsFolder = getViewsFolder(project);
    if (viewsFolder == null) return;

    doDrop(viewsFolder, sourceFileArray, dataContext, true);
  }

  private void doDrop(final PsiDirectory viewsFolder, final PsiFileSystemItem[] sourceElements, final DataContext dataContext,
                      final boolean externalDrop) {
    final RefactoringActionHandler moveHandler = RefactoringActionHandlerFactory.getInstance().createMoveHandler();
    // TARGET_PSI_ELEMENT is always answered with the views folder so the move lands there; for
    // external drops every other key returns null, while tree drops pass other keys through to the
    // caller's context.
    moveHandler.invoke(myProject, sourceElements, new DataContext() {
      @Nullable
      public Object getData(String dataId) {
        if (LangDataKeys.TARGET_PSI_ELEMENT.is(dataId)) {
          return viewsFolder;
        }
        return externalDrop ? null : dataContext.getData(dataId);
      }
    });
  }

  /**
   * Only DefaultMutableTreeNode entries whose user object is a FileNode with a virtual file count;
   * directories map through findDirectory, files through findFile, and entries without PSI are
   * skipped. Example: a folder node plus a node of another kind gives an array of length one.
   */
  private PsiFileSystemItem[] extractPsiItems(final TreeNode[] sourceNodes, final Project project) {
    List<PsiFileSystemItem> files = new ArrayList<PsiFileSystemItem>();
    PsiManager psiManager = PsiManager.getInstance(project);
    for (final TreeNode node : sourceNodes) {
      if (node instanceof DefaultMutableTreeNode) {
        Object userObject = ((DefaultMutableTreeNode)node).getUserObject();
        if (userObject instanceof FileNode) {
          VirtualFile virtualFile = ((FileNode)userObject).getVirtualFile();
          if (virtualFile != null) {
            PsiFileSystemItem item;
            if (virtualFile.isDirectory()) {
              item = psiManager.findDirectory(virtualFile);
            } else {
              item = psiManager.findFile(virtualFile);
            }
            if (item != null) {
              files.add(item);
            }
          }
        }
      }
    }
    return files.toArray(new PsiFileSystemItem[0]);
  }

  /**
   * Returns null both when the controller has no views folder and when PSI finds no directory for
   * it.
   */
  @Nullable
  public static PsiDirectory getViewsFolder(@NotNull RailsController controller, @NotNull Project project) {
    final VirtualFile viewsFolder = controller.getViewsFolder();
    if (viewsFolder != null) {
      final PsiDirectory directory = PsiManager.getInstance(project).findDirectory(viewsFolder);

      return directory;
    }
    return null;
  }

  //
  // Build children
  protected void buildChildren(@NotNull List<? super AbstractTreeNode> children,
                               @NotNull List<? super TextRange> nestedEntitiesRanges) {
    // Children are added in this order: partials folder, helper, methods from the superclass, then
    // the leftover view files. The directory set is built locally and published only at the end.
    final RClass rClass = extractPsiFromValue();
    assert rClass != null;

    final Set<VirtualFile> directoriesToMimic = new HashSet<VirtualFile>();
    final RailsController controller = RailsController.fromClass(rClass);
    assert controller != null : rClass.getName();

    Module module = getModule();
    ViewSettings settings = getSettings();

    final VirtualFile viewsFolder = controller.getViewsFolder();
    if (viewsFolder != null) {
      directoriesToMimic.add(viewsFolder);
      final ControllerPartialsFolder partialsFolder = new ControllerPartialsFolder(module, viewsFolder, settings);
      // The application controller shows its partials folder only when it has children; every
      // other controller shows it even when it is empty.
      if (!controller.isApplicationController() || partialsFolder.getChildren().size() > 0) {
        children.add(partialsFolder);
      }
    }

    // HELPER
    final RailsHelper helper = controller.getHelper();
    if (helper != null) {
      final VirtualFile helperContainer = helper.getFile().getParent();
      // The helper's parent directory is recorded only if it exists and is valid, but the helper
      // node itself is added either way.
      if (helperContainer != null && helperContainer.isValid()) directoriesToMimic.add(helperContainer);
      children.add(new HelperNode(module, helper.getRModule(), settings));
    }

    // METHODS
    super.buildChildren(children, nestedEntitiesRanges);

    // VIEWS: under views folder
    if (viewsFolder != null) {
      directoriesToMimic.add(viewsFolder);
      List<VirtualFile> files = RubyVirtualFileScanner.searchFilesUnderDirectory(module, viewsFolder, false, false);
      for (VirtualFile file : files) {
        RailsView view = RailsView.fromFile(file, module);
        // Files that are not views, and views that are neither partials nor bound to an action,
        // become children here; partials and action-bound views are left out of this list. Plain
        // files get a FileNode, loose views a ViewNode.
        if (view == null || (!view.isPartial() && view.getAction() == null)) {
          AbstractTreeNode node = view != null
                                 ? new ViewNode(module, view.getFile(), settings)
                                 : new FileNode(module, file, "CONTROLLERS_SUBTREE", settings);
          children.add(node);
        }
      }
    }

    // Assigned only after the whole build, so canRepresent never sees a half-filled set.
    myDirectoriesToMimic = directoriesToMimic;
  }

  public boolean canRepresent(final Object element) {
    // && binds tighter than ||, so a VirtualFile counts only when it is one of the recorded
    // directories.
    return super.canRepresent(element) || element instanceof VirtualFile && myDirectoriesToMimic.contains(element);
  }

  @Nullable
  protected MethodNode createNodeForMethod(Module module, RMethod method, String parentLocationRootMark) {
    // Returns a ControllerActionNode only for methods that RailsAction.fromMethod recognises, and
    // null for any other method.
    if (RailsAction.fromMethod(method) != null) return new ControllerActionNode(getModule(), method, getSettings());
    return null;
  }

  @NotNull
  protected String getNamePrefix() {
    return "Controller";
  }

  public boolean contains(@NotNull final VirtualFile file) {
    VirtualFile virtualFile = getVirtualFile();
    assert virtualFile != null;
    // If no controller is found for the node's file, isFileBelongsToController receives null and
    // answers false.
    final RailsController controller = RailsController.fromFile(getModule(), virtualFile);
    return isFileBelongsToController(file, controller);
  }

  public static boolean isFileBelongsToController(final VirtualFile file, final RailsController controller) {
    if (controller == null) return false;
    // The checks run in order: controller file, helper file, helper directory, anything under the
    // views folder, then each layout file. isAncestor with false is not strict, so the views
    // folder itself also belongs.
    if (Comparing.equal(file, controller.getFile())) return true;
    final RailsHelper helper = controller.getHelper();
    if (helper != null && Comparing.equal(file, helper.getFile())) return true;
    if (Comparing.equal(file, controller.findDirectoryForHelper())) return true;
    final VirtualFile viewsFolder = controller.getViewsFolder();
    if (viewsFolder != null && VfsUtilCore.isAncestor(viewsFolder, file, false)) return true;
    final List<RailsLayout> layouts = controller.getLayouts();
    for (RailsLayout layout : layouts) {
      if (Comparing.equal(file, layout.getFile())) return true;
    }
    return false;
  }

  protected void updateImpl(@NotNull PresentationData data) {
    super.updateImpl(data);
    data.setIcon(RubyIcons.Ruby.Nodes.Controllernode);
  }

  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.CONTROLLER;
  }

  public boolean validate() {
    if (!super.validate()) {
      return false;
    }
    final RClass rClass = extractPsiFromValue();
    assert rClass != null;
    // Once the class is no longer recognised as a controller, the value is cleared and the node
    // reports itself invalid.
    if (RailsController.fromClass(rClass) == null) {
      setValue(null);
    }
    return getValue() != null;
  }

  public Condition<AnAction> getPreselectNewActionCondition() {
    return new PreselectTemplateCondition("Erb File");
  }

  public PsiDirectory[] getAssociatedDirectories() {
    // Returns null, not an empty array, when the node is invalid or there is no views folder.
    if (!isValid()) return null;
    final PsiDirectory viewsFolder = getViewsFolder(getProject());
    return viewsFolder != null? new PsiDirectory[]{viewsFolder} : null;
  }

  public String getNodeTypeName() {
    return "controller";
  }

  public RailsController getController() {
    return myController;
  }
}
