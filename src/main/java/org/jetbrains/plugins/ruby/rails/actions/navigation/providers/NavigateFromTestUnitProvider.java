/*
 * Resolves the Rails model, helper or controller that a unit test file exercises. byMode first
 * checks that the file lies under the app's unit tests root, then picks the model or helper lookup
 * by Mode. Both lookups call getSubjForUnitTest, which strips "_test" from the file name and looks
 * up the same relative path under the subject root. controllerBy derives the controller from the
 * helper, or failing that from the model.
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

public class NavigateFromTestUnitProvider extends RailsNavigateFromProvider {
  @NonNls public static final String TEST_SUFFIX = "_test";

  // Maps "<name>_test.rb" under testsRoot to "<name>.rb" at the same relative path under subjRoot
  @Nullable
  public static VirtualFile getSubjForUnitTest(VirtualFile vFile, @NotNull final VirtualFile testsRoot, @NotNull final VirtualFile subjRoot) {
    final VirtualFile folder = vFile.getParent();
    // This is null when folder is not under testsRoot; StringUtil.isEmpty treats null like "", so
    // the name is then looked up directly under subjRoot.
    final String subPath = VfsUtilCore.getRelativePath(folder, testsRoot, '/');
    final String fileName = vFile.getNameWithoutExtension();
    if (fileName.endsWith(TEST_SUFFIX)) {
      // Only the base name is lowercased, not subPath. Example: test/unit/admin/User_test.rb with
      // testsRoot test/unit gives subPath "admin" and fileName "User_test", so the lookup is
      // "admin/user.rb".
      final String modelFileName = StringUtil.toLowerCase(fileName.substring(0, fileName.length() - TEST_SUFFIX.length())) + ".rb";
      final String pathName = StringUtil.isEmpty(subPath) ? modelFileName : subPath + '/' + modelFileName;
      return subjRoot.findFileByRelativePath(pathName);
    }

    return null;
  }

  @Nullable
  public static RailsModel getModelForUnitTest(VirtualFile vFile, RailsApp app, final VirtualFile testsRoot) {
    VirtualFile modelsRoot = app.getModelsRoot();
    if (modelsRoot != null) {
      // The whole unit tests root serves as the tests root, so a test under its "helpers" child
      // would map to a "helpers/..." path under the models root.
      VirtualFile modelFile = getSubjForUnitTest(vFile, testsRoot, modelsRoot);
      if (modelFile != null)
        return RailsModel.fromFile(app.getModule(), modelFile);
    }
    return null;
  }

  @Nullable
  public static RailsHelper getHelperForUnitTest(VirtualFile vFile, RailsApp app, VirtualFile root) {
    VirtualFile helpersRoot = app.getHelpersRoot();
    // Helper tests are expected in the "helpers" child of the unit tests root; for example
    // helpers/posts_helper_test.rb maps to posts_helper.rb under the helpers root.
    VirtualFile helperUnitTestsRoot = root != null ? root.findChild("helpers") : null;
    if (helpersRoot != null && helperUnitTestsRoot != null) {
      VirtualFile helperFile = getSubjForUnitTest(vFile, helperUnitTestsRoot, helpersRoot);
      if (helperFile != null)
        return RailsHelper.fromFile(app.getModule(), helperFile);
    }
    return null;
  }

  public RailsModel modelBy(@NotNull PsiFile psiFile) {
    // The cast holds because byMode returns only getModelForUnitTest's result for MODEL.
    return (RailsModel)byMode(psiFile, Mode.MODEL);
  }

  public RailsHelper helperBy(@NotNull PsiFile psiFile) {
    return (RailsHelper)byMode(psiFile, Mode.HELPER);
  }

  public RailsController controllerBy(@NotNull PsiFile psiFile) {
    // The helper is tried first, and each call repeats the full byMode lookup.
    RailsHelper helper = helperBy(psiFile);
    if (helper != null) return helper.getController();
    RailsModel model = modelBy(psiFile);
    if (model != null) return model.getController();
    return null;
  }

  @Nullable
  private static Object byMode(@NotNull PsiFile psiFile, Mode mode) {
    final VirtualFile vFile = psiFile.getVirtualFile();
    if (vFile == null) return null;
    final Module module = ModuleUtilCore.findModuleForPsiElement(psiFile);
    if (module == null) return null;

    final RailsApp app = RailsApp.fromModule(module);
    VirtualFile unitRoot = app != null ? app.getUnitTestsRoot() : null;

    // With strict set to false, a file equal to the root also passes. Modes without a case here,
    // such as CONTROLLER or VIEW, fall through to null.
    if (unitRoot != null && VfsUtilCore.isAncestor(unitRoot, vFile, false)) {
      switch (mode) {
        case MODEL:
          return getModelForUnitTest(vFile, app, unitRoot);
        case HELPER:
          return getHelperForUnitTest(vFile, app, unitRoot);
      }
    }

    return null;
  }

  public enum Mode {CONTROLLER, HELPER, MODEL, VIEW, LAYOUT}
}
