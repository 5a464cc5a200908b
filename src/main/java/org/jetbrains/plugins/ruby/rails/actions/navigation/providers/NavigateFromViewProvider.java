/*
 * Derives the controller, helper and model from the Rails view that a PSI file represents, always
 * through RailsView.fromFile and that view's controller. A null at any step yields null. viewsBy
 * returns just that one view, or an empty list when the file is not a view.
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
import org.jetbrains.plugins.ruby.rails.model.RailsView;

public class NavigateFromViewProvider extends RailsNavigateFromProvider {
  public RailsController controllerBy(@NotNull PsiFile psiFile) {
    RailsView view = RailsView.fromFile(psiFile);
    return view != null ? view.getController(): null;
  }

  public RailsHelper helperBy(@NotNull PsiFile psiFile) {
    // The helper is reached through the controller, so a view with no controller has no helper.
    RailsController controller = controllerBy(psiFile);
    return controller != null ? controller.getHelper() : null;
  }

  public RailsModel modelBy(@NotNull PsiFile psiFile) {
    RailsView view = RailsView.fromFile(psiFile);
    RailsController controller = view != null ? view.getController() : null;
    return controller != null ? controller.getModel() : null;
  }

  @NotNull
  public List<? extends RailsBaseView> viewsBy(@NotNull PsiElement location, boolean includePartials) {
    // includePartials is not consulted; the result is at most the single view of the containing
    // file.
    RailsView railsView = RailsView.fromFile(location.getContainingFile());
    return railsView != null ? Collections.singletonList(railsView) : Collections.<RailsBaseView>emptyList();
  }
}
