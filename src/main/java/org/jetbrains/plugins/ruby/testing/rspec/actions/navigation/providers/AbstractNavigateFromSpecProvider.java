/*
 * Maps an RSpec spec file back to the Rails element it tests, for the navigation providers built
 * on this class. Each lookup first checks that the file lies under the matching spec root of the
 * RailsApp. getSpecTargetBy then mirrors the spec's folder path onto the app's target root and
 * turns the spec file name into the target file name. View specs can also yield a controller,
 * taken from the folder that holds the spec.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers;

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
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.rspec.RailsRSpecUtil;

public abstract class AbstractNavigateFromSpecProvider extends RailsNavigateFromProvider {
  @NonNls public static final String SPEC_TEST_SUFFIX = "_spec";

  /**
   * Finds helper by spec helpers
   * @param vFile - given file
   * @param app - rails app
   * @return - helper or null
   */
  @Nullable
  public static RailsHelper getHelperBySpecHelperTest(final VirtualFile vFile, final RailsApp app) {
    final VirtualFile specHelpersRoot = app.getSpecTestsHelpersRoot();
    // isAncestor with strict set to false also accepts the root itself, and a null spec root ends
    // the lookup with null.
    if (specHelpersRoot != null && VfsUtilCore.isAncestor(specHelpersRoot, vFile, false)) {
      final VirtualFile targetFile = getSpecTargetBy(vFile, specHelpersRoot, app.getHelpersRoot());
      if (targetFile != null) {
        return RailsHelper.fromFile(app.getModule(), targetFile);
      }
    }
    return null;
  }

  @Nullable
  public static RailsController getControllerBySpecControllerTest(final VirtualFile vFile, final RailsApp app) {
    final VirtualFile specControllersRoot = app.getSpecTestsControllersRoot();
    if (specControllersRoot != null && VfsUtilCore.isAncestor(specControllersRoot, vFile, false)) {
      final VirtualFile targetFile = getSpecTargetBy(vFile, specControllersRoot, app.getControllersRoot());
      if (targetFile != null) {
        return RailsController.fromFile(app.getModule(), targetFile);
      }
    }
    return null;
  }

  @Nullable
  public static RailsModel getModelBySpecModelTest(final VirtualFile vFile, final RailsApp app) {
    final VirtualFile specModelsRoot = app.getSpecTestsModelsRoot();
    if (specModelsRoot != null && VfsUtilCore.isAncestor(specModelsRoot, vFile, false)) {
      final VirtualFile targetFile = getSpecTargetBy(vFile, specModelsRoot, app.getModelsRoot());
      if (targetFile != null) {
        return RailsModel.fromFile(app.getModule(), targetFile);
      }
    }
    return null;
  }

  @Nullable
  public static RailsView getViewBySpecViewTest(final VirtualFile vFile, final RailsApp app) {
    final VirtualFile specViewsRoot = app.getSpecTestsViewsRoot();
    if (specViewsRoot != null && VfsUtilCore.isAncestor(specViewsRoot, vFile, false)) {
      final VirtualFile targetFile = getSpecTargetBy(vFile, specViewsRoot, app.getViewsRoot());
      if (targetFile != null) {
        // Unlike the other element builders here, RailsView.fromFile takes the file first and the
        // module second.
        return RailsView.fromFile(targetFile, app.getModule());
      }
    }
    return null;
  }

  @Nullable
  public static RailsController getControllerBySpecViewTest(final VirtualFile vFile, final RailsApp app) {
    final VirtualFile specViewsRoot = app.getSpecTestsViewsRoot();
    if (specViewsRoot != null && VfsUtilCore.isAncestor(specViewsRoot, vFile, false)) {
      // The controller is named by the spec's folder relative to the view specs root. For example,
      // a spec in admin/users under that root gives admin/users, and a spec directly in the root
      // gives an empty path.
      final String relativePath = VfsUtilCore.getRelativePath(vFile.getParent(), specViewsRoot, '/');
      return RailsController.fromQualifiedName(app.getModule(), relativePath);
    }
    return null;
  }

  @Nullable
  public static VirtualFile getSpecTargetBy(final VirtualFile vFile,
                                            final VirtualFile specTestRoot,
                                            final VirtualFile targetRoot) {
    // Checked first, so a null target root returns null before any path work is done.
    if (targetRoot == null) return null;

    // This is the folder path of the spec relative to the spec root, and it is empty for a file
    // directly in that root.
    String relativePath = VfsUtilCore.getRelativePath(vFile.getParent(), specTestRoot, '/');

    // A null name means the spec file name does not map to a target, so no file is searched.
    final String name = RailsRSpecUtil.getSpecTargetFileNameBy(vFile.getName());
    if (name == null) return null;

    // With relative path shop and target name N, the search path is shop/N. With an empty relative
    // path it is just N, which avoids a leading slash.
    if (!StringUtil.isEmpty(relativePath)) {
      relativePath += "/" + name;
    } else {
      relativePath = name;
    }

    return targetRoot.findFileByRelativePath(relativePath);
  }

  @Nullable
  protected static RailsApp getApp(@NotNull final PsiFile psiFile) {
    // A file that belongs to no module yields no app.
    final Module module = ModuleUtilCore.findModuleForPsiElement(psiFile);
    if (module == null) return null;

    return RailsApp.fromModule(module);
  }
}
