/*
 * Maps a functional test file back to the controller it tests, then derives the model and helper
 * from that controller. controllerBy checks that the file has a virtual file and a module, that
 * the module has a Rails app, and that the file lies under the app's functional tests root. Only
 * then does the static helper build a qualified controller name. It takes the folder path relative
 * to that root and the file name with "_controller_test" removed. Files that fail any check, or
 * that lack the suffix, give null.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation.providers;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;

public class NavigateFromFunctionalTestProvider extends RailsNavigateFromProvider {
  @NonNls
  public static final String CONTROLLER_TEST_SUFFIX = "_controller_test";

  @Nullable
  public static RailsController getControllerForFunctionalTest(final VirtualFile vFile, final RailsApp app,
                                                               final VirtualFile root) {
    // Empty for a file sitting directly in the root, so no prefix is added. Example:
    // root/admin/users_controller_test.rb gives path "admin" and name "users_controller_test",
    // which becomes "admin/users".
    String controllerPath = VfsUtilCore.getRelativePath(vFile.getParent(), root, '/');
    String controllerName = vFile.getNameWithoutExtension();

    if (controllerName.endsWith(CONTROLLER_TEST_SUFFIX)) {
      controllerName = controllerName.substring(0, controllerName.length() - CONTROLLER_TEST_SUFFIX.length());
      return RailsController
          .fromQualifiedName(app.getModule(), StringUtil.isEmpty(controllerPath) ? controllerName : controllerPath + '/' + controllerName);
    }
    // Other test files in the same tree, without the suffix, map to no controller.
    return null;
  }


  @Override
  public RailsController controllerBy(@NotNull final PsiFile psiFile) {
    final VirtualFile vFile = psiFile.getVirtualFile();
    if (vFile == null) {
      return null;
    }

    final Module module = ModuleUtilCore.findModuleForPsiElement(psiFile);
    if (module == null) {
      return null;
    }
    final RailsApp app = RailsApp.fromModule(module);
    final VirtualFile root = app != null ? app.getFunctionalTestsRoot() : null;
    // The ancestor check makes sure getRelativePath has a real ancestor to measure from.
    if (root != null && VfsUtilCore.isAncestor(root, vFile, false)) {
      return getControllerForFunctionalTest(vFile, app, root);
    }
    return null;
  }

  @Override
  public RailsModel modelBy(@NotNull final PsiFile psiFile) {
    // Reuses controllerBy so the same root and suffix checks guard the model lookup.
    final RailsController controller = controllerBy(psiFile);

    return controller != null ? controller.getModel() : null;
  }

  @Override
  public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
    final RailsController controller = controllerBy(psiFile);

    return controller != null ? controller.getHelper() : null;
  }
}
