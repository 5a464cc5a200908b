/*
 * Navigates from an RSpec helper spec. The helper is found from the spec file, the controller
 * through the helper, and the model through that controller. A helper that cannot be found makes
 * all three lookups return null.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;

public class NavigateFromSpecHelperTestProvider extends AbstractNavigateFromSpecProvider {
  @Override
  public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
    final VirtualFile vFile = psiFile.getVirtualFile();
    if (vFile == null) return null;

    final RailsApp app = getApp(psiFile);
    if (app == null) return null;

    // Helper test files
    final RailsHelper helper = getHelperBySpecHelperTest(vFile, app);
    if (helper != null) {
      return helper;
    }

    return null;
  }

  @Override
  public RailsController controllerBy(@NotNull final PsiFile psiFile) {
    final RailsHelper helper = helperBy(psiFile);
    // Each call repeats the full file lookup, and modelBy calls this in turn, so it runs the
    // helper lookup again.
    return helper != null ? helper.getController() : null;
  }

  @Override
  public RailsModel modelBy(@NotNull final PsiFile psiFile) {
    final RailsController controller = controllerBy(psiFile);
    return controller != null ? controller.getModel() : null;
  }
}
