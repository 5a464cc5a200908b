/*
 * Links Rails artifacts with their RSpec spec files for test navigation in both directions. From
 * code to tests, each override asks the controller, model, view, helper or each view of an action
 * for its spec test and returns that PSI file, or an empty list when none exists. From tests to
 * code, a file is accepted only under the application's spec root. It is then matched against
 * model, controller, helper and view specs in turn, and the first match is the result.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.AbstractRailsTestFinder;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecControllerTest;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecHelperTest;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecModelTest;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecViewTest;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers.AbstractNavigateFromSpecProvider;

public class RailsSpecTestFinder extends AbstractRailsTestFinder {
  @NonNls
  private static final String VIEW_SPEC_SUFFIX = "_view_spec";

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForRailsController(@NotNull RailsController controller) {
    // Gives zero or one element: the PSI file of the controller's spec test when it has one.
    RailsRSpecControllerTest specTest = controller.getSpecTest();
    return specTest != null ? Collections.singletonList(specTest.getPsiFile()) : Collections.<PsiElement>emptyList();
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForRailsModel(@NotNull RailsModel model) {
    RailsRSpecModelTest specTest = model.getSpecTest();
    return specTest != null ? Collections.singletonList(specTest.getPsiFile()) : Collections.<PsiElement>emptyList();
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForView(RailsBaseView railsView) {
    // Only a RailsView exposes a spec test; any other kind of base view yields no tests.
    if (!(railsView instanceof RailsView)) {
      return Collections.emptyList();
    }

    RailsRSpecViewTest specTest = ((RailsView)railsView).getSpecTest();
    return specTest != null ? Collections.singletonList(specTest.getPsiFile()) : Collections.<PsiElement>emptyList();
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForAction(RailsAction railsAction) {
    // An action may render several views, so the spec file of each view that has one is collected.
    Collection<PsiElement> actionTests = new ArrayList<PsiElement>(2);
    List<RailsView> list = railsAction.getViews();
    for (RailsView railsView : list) {
      RailsRSpecViewTest specTest = railsView.getSpecTest();
      if (specTest != null) {
        actionTests.add(specTest.getPsiFile());
      }
    }
    Collection<PsiElement> result = actionTests;
    // When nothing was found, the shared immutable empty list is returned instead of the empty
    // ArrayList.
    if (actionTests.isEmpty()) {
      result = Collections.emptyList();
    }

    return result;
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findTestsForRailsHelper(@NotNull RailsHelper railsHelper) {
    RailsRSpecHelperTest specTest = railsHelper.getSpecTest();
    return specTest != null ? Collections.singletonList(specTest.getPsiFile()) : Collections.<PsiElement>emptyList();
  }

  @Override
  @NotNull
  protected Collection<PsiElement> findClassesForTest(@NotNull PsiElement element,
                                                      @NotNull RailsApp app,
                                                      @NotNull VirtualFile vFile,
                                                      @NotNull PsiFile psiFile) {
    VirtualFile specTestsRoot = app.getSpecTestsRoot();
    // With strict set to false, a file equal to the spec root also counts as inside it; files
    // outside the root, or apps without a spec root, map to no classes.
    if (specTestsRoot != null && VfsUtilCore.isAncestor(specTestsRoot, vFile, false)) {
      return getClassesForSpecTest(vFile, app);
    }

    return Collections.emptyList();
  }


  @Override
  protected boolean isTest(@NotNull VirtualFile vFile, @NotNull RailsApp app) {
    // Requires both an RSpec test file name and a location under the spec root; an app with no
    // spec root has no tests.
    if (!RSpecUtil.isFileWithRSpecTestFileName(vFile)) {
      return false;
    }

    VirtualFile specUnitRoot = app.getSpecTestsRoot();

    return specUnitRoot != null && VfsUtilCore.isAncestor(specUnitRoot, vFile, false);
  }


  /**
   * The first lookup that matches decides, in the order model, controller, helper, view, so a file
   * accepted as a model spec is never tried as a controller, helper or view spec. Models and
   * controllers map to their class, helpers to their module and views to their file.
   */
  private static Collection<PsiElement> getClassesForSpecTest(VirtualFile vFile, RailsApp app) {
    RailsModel model = AbstractNavigateFromSpecProvider.getModelBySpecModelTest(vFile, app);
    if (model != null) return Collections.<PsiElement>singletonList(model.getRClass());

    RailsController controller = AbstractNavigateFromSpecProvider.getControllerBySpecControllerTest(vFile, app);
    if (controller != null) return Collections.<PsiElement>singletonList(controller.getRClass());

    RailsHelper railsHelper = AbstractNavigateFromSpecProvider.getHelperBySpecHelperTest(vFile, app);
    if (railsHelper != null) return Collections.<PsiElement>singletonList(railsHelper.getRModule());

    RailsView railsView = AbstractNavigateFromSpecProvider.getViewBySpecViewTest(vFile, app);
    if (railsView != null) return Collections.<PsiElement>singletonList(railsView.getPsiFile());

    return Collections.emptyList();
  }
}
