/*
 * Follows a helper file to its controller and on to the model. Each link returns null when the one
 * before it is missing.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation.providers;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;

public class NavigateFromHelperProvider extends RailsNavigateFromProvider {
  @Override
  public RailsController controllerBy(@NotNull final PsiFile psiFile) {
    final RailsHelper helper = RailsHelper.fromFile(psiFile);
    return helper != null ? helper.getController() : null;
  }

  @Override
  public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
    return RailsHelper.fromFile(psiFile);
  }

  @Override
  public RailsModel modelBy(@NotNull final PsiFile psiFile) {
    final RailsHelper helper = RailsHelper.fromFile(psiFile);
    // A helper with no controller stops the chain before the model lookup.
    final RailsController controller = helper != null ? helper.getController() : null;

    return controller != null ? controller.getModel() : null;
  }
}
