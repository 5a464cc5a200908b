/*
 * Represents a partial view template, identified by its file name, together with the controller it
 * belongs to. The factories check the partial naming convention and Rails support. They find the
 * controller from a controller class or from the views subfolder. A partial with no controller
 * counts as shared.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class RailsPartialView extends RailsFileItem implements RailsBaseView {
  private final RailsController myController;

  /**
   * A null controller marks a shared partial, see isSharedPartialView.
   */
  RailsPartialView(VirtualFile  viewFile, Module module, RailsController controller) {
    super(viewFile, module);
    this.myController = controller;
  }

  /**
   * @param file partial view file
   * @return the partial view for the file, or null if it isn't one
   */
  @Nullable
  public static RailsPartialView fromFile(PsiFile file) {
    VirtualFile virtualFile = RubyPsiUtil.getVirtualFileFromElement(file);
    return virtualFile == null ? null : fromFile(virtualFile, ModuleUtilCore.findModuleForPsiElement(file));
  }

  @Nullable
  public static RailsPartialView fromView(RailsView view) {
      // Reuses the view's file, module and controller, and only adds the partial-name check.
      VirtualFile viewFile = view.getFile();
      if (!validatePartialName(viewFile)) {
          return null;
      }
      Module module = view.getModule();
      RailsController controller = view.getController();
      return new RailsPartialView(viewFile, module, controller);
  }

  @Nullable
  public static RailsPartialView fromFile(@NotNull VirtualFile file, @Nullable Module module) {
    if (file.getParent() == null) {
      return null;
    }

    // Requires a module with Rails support; null is returned for files outside such a module.
    if (module == null || !RailsFacetUtil.hasRailsSupport(module)) {
      return null;
    }

    if (!validatePartialName(file)) {
        return null;
    }

    // Prefers the controller class found for the view file and otherwise derives a controller from
    // the views subfolder, which may still be null.
    RClass rClass = ControllersConventions.getControllerByViewFile(module, file);

    RailsController controller;
    if (rClass != null) {
        controller = RailsController.fromClass(rClass);
    } else {
        controller = createControllerByPartialView(file, module);
    }

    return new RailsPartialView(file, module, controller);
  }

  private static boolean validatePartialName(VirtualFile file) {
      return ViewsConventions.isPartialViewName(file.getName());
  }

  /**
   * True exactly when no controller could be resolved at construction.
   */
  public boolean isSharedPartialView() {
      return myController == null;
  }

  @Nullable
  public RailsController getController() {
    return myController;
  }

  @Override
  public String toString() {
    return myFile.getName();
  }

  @Override
  public RailsViewOwner getViewOwner() {
      return myController;
  }

  /**
   * Partials are not bound to one action method, so there is never a method.
   */
  @Override
  public RMethod getMethod() {
      return null;
  }
  
  @Nullable
  protected static RailsController createControllerByPartialView(@NotNull VirtualFile file, @NotNull Module module) {
      // Repeats the partial-name and parent checks so that callers other than fromFile get null
      // for files that fail them.
      if (ViewsConventions.isPartialViewName(file.getName())) {
          final VirtualFile parentDir = file.getParent();

          if (parentDir != null) {
              return RailsController.createControllerByViewsSubfolder(file, module);
          }
      }

      return null;
  }
}
