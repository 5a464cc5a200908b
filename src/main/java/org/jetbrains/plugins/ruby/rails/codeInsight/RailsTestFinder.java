/*
 * Maps Rails test files to the code they test, and the other way, by overriding the hooks of
 * AbstractRailsTestFinder. Going from a test, the file's location picks the lookup. A file under
 * the functional tests root resolves to a controller class. A file under the unit tests root
 * resolves to a model class or, failing that, a helper module. Going the other way, models,
 * helpers and controllers each report their single test class if they have one, while views and
 * actions get none. Every result is either empty or a one-element list.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.navigation.providers.NavigateFromFunctionalTestProvider;
import org.jetbrains.plugins.ruby.rails.actions.navigation.providers.NavigateFromTestUnitProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RailsTestFinder extends AbstractRailsTestFinder {
    @Override
    @NotNull
    protected Collection<PsiElement> findClassesForTest(@NotNull final PsiElement element, @NotNull final RailsApp app,
                                                        @NotNull final VirtualFile vFile, @NotNull final PsiFile psiFile) {

        final VirtualFile functionalTestsRoot = app.getFunctionalTestsRoot();

        // The functional root is checked before the unit root, so a file under it never reaches
        // the unit-test lookup. Passing false to isAncestor also counts the root directory itself
        // as inside.
        if ((functionalTestsRoot != null) && (VfsUtilCore.isAncestor(functionalTestsRoot, vFile, false))) {
            final RailsController controller = NavigateFromFunctionalTestProvider.
                    getControllerForFunctionalTest(vFile, app, functionalTestsRoot);
            if (controller != null) {
                return Collections.singletonList(((PsiElement) controller.getRClass()));
            }

            // Returns here instead of falling through, so a functional test with no matching
            // controller yields nothing rather than a model or helper.
            return Collections.emptyList();
        }

        final VirtualFile unitTestsRoot = app.getUnitTestsRoot();

        if ((unitTestsRoot != null) && (VfsUtilCore.isAncestor(unitTestsRoot, vFile, false))) {
            return getClassesForUnitTest(vFile, app, unitTestsRoot);
        }

        return Collections.emptyList();
    }

    @Override
    protected boolean isTest(@NotNull VirtualFile vFile, @NotNull RailsApp app) {
        // The name check runs first, which avoids the root lookup for files that cannot be tests.
        // Note that this uses getUTestsRoot, not the getUnitTestsRoot used in findClassesForTest.
        if (!TestUnitUtil.isFileWithValidTestUnitFileName(vFile)) {
            return false;
        }

        final VirtualFile testUnitRoot = app.getUTestsRoot();

        // Without this root, no file counts as a test.
        if (testUnitRoot == null) {
            return false;
        }

        return VfsUtilCore.isAncestor(testUnitRoot, vFile, false);
    }

    /**
     * Tries the model lookup before the helper lookup, so a unit test that matches a model never
     * resolves to a helper.
     */
    private static Collection<PsiElement> getClassesForUnitTest(final VirtualFile vFile, final RailsApp app,
                                                                final VirtualFile unitTestsRoot) {
        RailsModel model = NavigateFromTestUnitProvider.getModelForUnitTest(vFile, app, unitTestsRoot);

        if (model != null) {
            return Collections.singletonList(((PsiElement) model.getRClass()));
        }

        RailsHelper helper = NavigateFromTestUnitProvider.getHelperForUnitTest(vFile, app, unitTestsRoot);

        if (helper != null) {
            // For a helper, the result is its Ruby module (getRModule), not a class.
            return Collections.singletonList(((PsiElement) helper.getRModule()));
        }

        return Collections.emptyList();
    }

    @Override
    @NotNull
    protected Collection<PsiElement> findTestsForRailsHelper(@NotNull RailsHelper railsHelper) {
        // The test comes from the helper's own getUnitTest, so a helper with no unit test gives an
        // empty list.
        final RClass helperTestClass = railsHelper.getUnitTest();

        if (helperTestClass != null) {
            return Collections.singletonList((PsiElement) helperTestClass);
        }

        return Collections.emptyList();
    }

    @Override
    @NotNull
    protected Collection<PsiElement> findTestsForRailsController(@NotNull RailsController controller) {
        final RClass functionalTestClass = controller.getFunctionalTestClass();

        if (functionalTestClass != null) {
            return Collections.singletonList((PsiElement) functionalTestClass);
        }

        return Collections.emptyList();
    }

    @Override
    @NotNull
    protected Collection<PsiElement> findTestsForRailsModel(@NotNull RailsModel model) {
        final RClass testClass = model.getUnitTestClass();
        if (testClass != null) {
            return Collections.singletonList((PsiElement) testClass);
        }
        return Collections.emptyList();
    }

    @Override
    @NotNull
    protected Collection<PsiElement> findTestsForView(RailsBaseView railsView) {
        // Views have no test lookup here, so the result is always empty.
        return Collections.emptyList();
    }

    @Override
    @NotNull
    protected Collection<PsiElement> findTestsForAction(RailsAction railsAction) {
        // Actions, like views, always give an empty list.
        return Collections.emptyList();
    }
}
