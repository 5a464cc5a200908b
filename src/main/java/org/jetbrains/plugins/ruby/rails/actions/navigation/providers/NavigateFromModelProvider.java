/*
 * Resolves navigation targets from a model file: the model comes from the file, then its
 * controller, then that controller's helper. Views and the views folder belong to the model's
 * controller. viewsBy hands the controller's class element to the controller provider's findViews,
 * so views are gathered for the whole controller. Partials are left out whatever includePartials
 * asks, and every missing link gives an empty list or null.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation.providers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;

public class NavigateFromModelProvider extends RailsNavigateFromProvider {
  @Override
  public RailsController controllerBy(@NotNull final PsiFile psiFile) {
    final RailsModel model = RailsModel.fromFile(psiFile);
    return model != null ? model.getController() : null;
  }

  @Override
  public RailsModel modelBy(@NotNull final PsiFile psiFile) {
    return RailsModel.fromFile(psiFile);
  }

  @Override
  public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
    final RailsModel model = RailsModel.fromFile(psiFile);
    // Two null checks, because both the model and its controller may be absent.
    if (model != null) {
      final RailsController controller = model.getController();
      if (controller != null) {
        return controller.getHelper();
      }
    }
    return null;
  }

  @NotNull
  @Override
  public List<? extends RailsBaseView> viewsBy(@NotNull final PsiElement location,
                                               final boolean includePartials) {
    final PsiFile psiFile = location.getContainingFile();
    final RailsController controller = controllerBy(psiFile);

    // The class element is passed as the location; the hard-coded false leaves partials out.
    return controller != null
           ? NavigateFromControllerProvider.findViews(controller.getRClass(), false)
           : Collections.<RailsBaseView>emptyList();
  }

  @Override
  public String viewsFolderUrlBy(@NotNull final PsiElement location) {
    final PsiFile psiFile = location.getContainingFile();
    final RailsController controller = controllerBy(psiFile);

    // Null when the file is not a model or the model has no controller.
    return controller != null ? controller.getViewsFolderUrl() : null;
  }
}
