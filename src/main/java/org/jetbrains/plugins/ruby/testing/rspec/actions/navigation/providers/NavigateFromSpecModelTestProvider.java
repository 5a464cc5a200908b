/*
 * Navigates from an RSpec model spec. The model is found from the spec file, the controller
 * through the model, and the helper through that controller.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;

public class NavigateFromSpecModelTestProvider extends AbstractNavigateFromSpecProvider {
  @Override
  public RailsModel modelBy(@NotNull final PsiFile psiFile) {
    final VirtualFile vFile = psiFile.getVirtualFile();
    if (vFile == null) return null;

    final RailsApp app = getApp(psiFile);
    if (app == null) return null;

    // Model test files
    return getModelBySpecModelTest(vFile, app);
  }

  @Override
  public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
    final RailsController controller = controllerBy(psiFile);
    return controller != null ? controller.getHelper() : null;
  }

  @Override
  public RailsController controllerBy(@NotNull final PsiFile psiFile) {
    // helperBy depends on this call, so a model with no controller leaves both the controller and
    // the helper null.
    final RailsModel model = modelBy(psiFile);
    return model != null ? model.getController() : null;
  }
}
