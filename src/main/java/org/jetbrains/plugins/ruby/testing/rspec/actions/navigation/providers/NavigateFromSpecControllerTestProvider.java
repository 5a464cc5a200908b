/*
 * Navigates from an RSpec controller spec. The controller is found from the spec file, and the
 * helper and model are reached through that controller. As a result, every lookup returns null
 * when the controller cannot be found.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;

public class NavigateFromSpecControllerTestProvider extends AbstractNavigateFromSpecProvider {
  @Override
  public RailsController controllerBy(@NotNull final PsiFile psiFile) {
    final VirtualFile vFile = psiFile.getVirtualFile();
    // A PSI file with no virtual file, such as a non-physical one, has no path to map, so null is
    // returned.
    if (vFile == null) return null;

    final RailsApp app = getApp(psiFile);
    if (app == null) return null;

    // Controller test files
    return getControllerBySpecControllerTest(vFile, app);
  }

  @Override
  public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
    final RailsController controller = controllerBy(psiFile);
    return controller != null ? controller.getHelper() : null;
  }

  @Override
  public RailsModel modelBy(@NotNull final PsiFile psiFile) {
    final RailsController controller = controllerBy(psiFile);
    return controller != null ? controller.getModel() : null;
  }
}
