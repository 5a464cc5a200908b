/*
 * Resolves Rails navigation targets when the start point is a controller. The controller comes
 * straight from the file, and the helper and model are reached through that controller. Views are
 * found from the caret element. An enclosing method that is an action gives that action's views.
 * Otherwise an enclosing controller class gives all its views, with partials only when asked.
 * findViews is static and package-visible so the model provider can reuse it with a controller
 * class element. New views default to ERB HTML templates.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation.providers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class NavigateFromControllerProvider extends RailsNavigateFromProvider {
  @Override
  public RailsController controllerBy(@NotNull final PsiFile psiFile) {
    return RailsController.fromFile(psiFile);
  }

  @Override
  public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
    final RailsController controller = RailsController.fromFile(psiFile);
    // Null when the file is not a controller; the controller's helper may itself be null.
    return controller != null ? controller.getHelper() : null;
  }

  @Override
  public RailsModel modelBy(@NotNull final PsiFile psiFile) {
    final RailsController controller = RailsController.fromFile(psiFile);
    return controller != null ? controller.getModel() : null;
  }

  @Override
  @NotNull
  public List<? extends RailsBaseView> viewsBy(@NotNull final PsiElement location,
                                               final boolean includePartials) {
    return findViews(location, includePartials);
  }

  /**
   * The method check runs first, so inside a method that is not an action the class is never tried
   * and the result is empty.
   */
  static List<? extends RailsBaseView> findViews(final PsiElement location,
                                                 final boolean includeFragments) {
    // strict is false, so the location counts as the method when it is one.
    final RMethod rMethod = PsiTreeUtil.getParentOfType(location, RMethod.class, false);
    if (rMethod != null) {
      final RailsAction action = RailsAction.fromMethod(rMethod);
      if (action != null) {
        // The partials flag plays no part here; the action decides its own view list.
        return action.getViews();
      }
    } else {
      final RClass rClass = PsiTreeUtil.getParentOfType(location, RClass.class, false);
      if (rClass != null) {
        final RailsController controller = RailsController.fromClass(rClass);
        if (controller != null) {
          return includeFragments
            ? controller.getAllViewsAndPartials()
            : controller.getAllViews();
        }
      }
    }
    // An empty list rather than null, which keeps the @NotNull promise of viewsBy.
    return Collections.emptyList();
  }

  @Override
  public String viewsFolderUrlBy(@NotNull final PsiElement location) {
    // Walks up past any method to the enclosing class, so the folder is found from anywhere inside
    // the controller class.
    final RClass rClass = PsiTreeUtil.getParentOfType(location, RClass.class, false);
    if (rClass != null) {
      final RailsController controller = RailsController.fromClass(rClass);
      if (controller != null) {
        return controller.getViewsFolderUrl();
      }
    }
    return null;
  }

  @Override
  public String getDefaultViewExtension() {
    return ".html.erb";
  }
}
