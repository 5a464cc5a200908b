/*
 * Resolves navigation targets from a layout file. The layout's controller is the hub, and the
 * helper and model are read through it. layoutBy reports only the file's own layout.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation.providers;

import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;

public class NavigateFromLayoutProvider extends RailsNavigateFromProvider {
  @Override
  public RailsController controllerBy(@NotNull final PsiFile psiFile) {
    final RailsLayout layout = RailsLayout.fromFile(psiFile);
    return layout != null ? layout.getController() : null;
  }

  @Override
  public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
    // Goes through controllerBy, so a non-layout file or a controllerless layout yields null.
    final RailsController controller = controllerBy(psiFile);

    return controller != null ? controller.getHelper() : null;
  }

  @Override
  public RailsModel modelBy(@NotNull final PsiFile psiFile) {
    // Rebuilds the layout to controller chain inline, which gives the same result as controllerBy.
    final RailsLayout layout = RailsLayout.fromFile(psiFile);
    final RailsController controller = layout != null
                                       ? layout.getController()
                                       : null;
    return controller != null ? controller.getModel() : null;
  }

  @NotNull
  @Override
  public Collection<RailsLayout> layoutBy(@NotNull final PsiFile psiFile) {
    final RailsLayout layout = RailsLayout.fromFile(psiFile);
    // Never null: a file that is not a layout gives an empty set.
    return layout != null
           ? Collections.singleton(layout)
           : Collections.<RailsLayout>emptySet();
  }
}
