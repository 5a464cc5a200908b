/*
 * Represents a regular view template together with its controller, and resolves the controller
 * action that renders it. The factory accepts only valid view file names in a module with Rails
 * support. It rejects files under the shared partials root, and layouts without a controller
 * class. The action is found by matching the view's base name to a controller method.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecViewTest;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class RailsView extends RailsFileItem implements RailsLayoutOrView {
  private final RailsController myController;

  RailsView(VirtualFile file, Module module, RailsController controller) {
    super(file, module);
    this.myController = controller;
  }

  @Nullable
  public static RailsView fromFile(PsiFile file) {
    VirtualFile virtualFile = RubyPsiUtil.getVirtualFileFromElement(file);
    return virtualFile == null ? null : fromFile(virtualFile, ModuleUtilCore.findModuleForPsiElement(file));
  }

  @Nullable
  public static RailsView fromFile(@NotNull VirtualFile file, @Nullable Module module) {
      if (file.getParent() == null) {
          return null;
      }

      if (module == null ||!RailsFacetUtil.hasRailsSupport(module)) {
          return null;
      }

      // Rejects names that do not follow the view naming convention before any controller lookup
      // is done.
      if (!ViewsConventions.isValidViewFileName(file.getName())) {
          return null;
      }

      final RClass rClass = ControllersConventions.getControllerByViewFile(module, file);
      final StandardRailsPaths railsPaths = RailsFacetUtil.getRailsAppPaths(module);

      if (railsPaths != null) {
          final String layoutRoot = railsPaths.getLayoutsRootURL();
          final String sharedRoot = railsPaths.getDefaultSharedPartialsRootURL();

          // Strict ancestry checks: a file under the layouts root is refused unless a controller
          // class was found for it, and anything under the default shared partials root is always
          // refused.
          if ((FileUtil.isAncestor(layoutRoot, file.getUrl(), true) && rClass == null) ||
                  FileUtil.isAncestor(sharedRoot, file.getUrl(), true)) {
              return null;
          }
      }

      RailsController controller;
      // Without a controller class the controller is derived from the views subfolder, so it can
      // still be null.
      if (rClass == null) {
          controller = RailsPartialView.createControllerByPartialView(file, module);
      } else {
          controller = RailsController.fromClass(rClass, RailsApp.fromModule(module));
      }
      return new RailsView(file, module, controller);
  }

  @Override
  @Nullable
  public RailsController getController() {
    return myController;
  }

  @Nullable
  public RailsAction getAction() {
    RailsController controller = getController();
    if (controller == null) return null;

    // Strips the extension and maps the remaining name to a view name; for example index.html.erb
    // first becomes index.html, which ViewsConventions then converts.
    String name = FileUtilRt.getNameWithoutExtension(myFile.getName());
    name = ViewsConventions.getViewOrLayoutNameByFileName(name);

    // Looks for a controller method with that name that can take zero arguments; none means the
    // view has no action.
    RMethod method = RubyPsiUtil.getMethodWithPossibleZeroArgsByName(controller.myClass, name);
    return method != null? RailsAction.fromControllerMethod(controller, method) : null;
  }

  @Nullable
  public RailsRSpecViewTest getSpecTest() {
    return RailsRSpecViewTest.fromView(this);
  }

  @Override
  public String toString() {
    return myFile.getName();
  }

  @Override
  public boolean isPartial() {
    // A view counts as partial when its file name matches the partial convention checked by
    // RailsPartialView.fromView.
    return RailsPartialView.fromView(this) != null;
  }

  @Override
  public RailsViewOwner getViewOwner() {
      return myController;
  }

  @Override
  public RMethod getMethod() {
      // Delegates through getAction, so the result is null when there is no controller or no
      // matching method.
      final RailsAction action = getAction();
      return action != null ? action.getMethod() : null;
  }  
}
