/*
 * Navigates from an RSpec view spec. The controller comes from the spec's folder under the view
 * specs root, not from its file name. The helper and model are reached through that controller.
 * Views are found separately by mapping the spec file to the matching file under the views root,
 * which gives at most one view.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsView;

public class NavigateFromSpecViewTestProvider extends AbstractNavigateFromSpecProvider {
  @Override
  public RailsController controllerBy(@NotNull final PsiFile psiFile) {
    final VirtualFile vFile = psiFile.getVirtualFile();
    if (vFile == null) return null;

    final RailsApp app = getApp(psiFile);
    if (app == null) return null;

    // Controller by view test files
    return getControllerBySpecViewTest(vFile, app);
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

  @Override
  @NotNull
  public List<? extends RailsBaseView> viewsBy(@NotNull final PsiElement location, final boolean includePartials) {
    // Both the app and the containing file's virtual file must exist. Otherwise an empty list is
    // returned rather than null, as the @NotNull return requires.
    final RailsApp app = RailsApp.fromPsiElement(location);
    final VirtualFile vFile = location.getContainingFile().getVirtualFile();
    if (app != null && vFile != null) {

      // View test files
      final RailsView targetView = getViewBySpecViewTest(vFile, app);
      if (targetView != null) {
        // The list holds only the view that mirrors the spec file.
        return Collections.singletonList(targetView);
      }
    }
    return Collections.emptyList();
  }
}
