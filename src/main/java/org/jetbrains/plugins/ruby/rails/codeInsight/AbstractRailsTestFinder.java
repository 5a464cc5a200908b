/*
 * Links Rails application code to its tests and back for test navigation, leaving each concrete
 * lookup to subclasses through abstract hooks. Going from code to tests, the containing file is
 * passed to every registered navigate-from provider. The controller, model, views and helper each
 * provider reports are then fed to the matching hook, and all results are merged. Going from a
 * test to code, and when deciding whether an element is a test, the code resolves the file and the
 * Rails app first and then calls a file-level hook. The asserts in those paths rely on a Rails app
 * being found, which isApplicable checks through the element's module.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.testing.actions.AbstractRubyTestFinder;

public abstract class AbstractRailsTestFinder implements AbstractRubyTestFinder {
    @NotNull
    protected abstract Collection<PsiElement> findTestsForRailsController(@NotNull RailsController controller);

    @NotNull
    protected abstract Collection<PsiElement> findTestsForRailsModel(@NotNull RailsModel model);

    @NotNull
    protected abstract Collection<PsiElement> findTestsForView(RailsBaseView view);

    @NotNull
    protected abstract Collection<PsiElement> findTestsForAction(RailsAction action);

    @NotNull
    protected abstract Collection<PsiElement> findTestsForRailsHelper(@NotNull RailsHelper helper);

    /**
     * Reverse-lookup hook that receives the test element together with its already resolved app,
     * virtual file and PSI file; the public overload copies whatever it returns.
     */
    @NotNull
    protected abstract Collection<PsiElement> findClassesForTest(@NotNull PsiElement testClass, @NotNull RailsApp app, @NotNull VirtualFile vFile, @NotNull PsiFile psiFile);

    /**
     * File-level test check that the public isTest(PsiElement) calls once it has resolved the
     * virtual file and the app.
     */
    protected abstract boolean isTest(@NotNull VirtualFile vFile, @NotNull RailsApp app);

    @Override
    @NotNull
    public Collection<PsiElement> findTestsForClass(final PsiElement element) {
        PsiFile psiFile = element.getContainingFile();
        VirtualFile vFile = psiFile.getVirtualFile();
        // A containing file with no virtual file cannot be mapped, so no tests are reported for
        // it.
        if (vFile == null) {
            return Collections.emptyList();
        }

        final List<PsiElement> tests = new ArrayList<>(3);
        RailsApp app = RailsApp.fromPsiElement(element);
        // Later steps need a Rails app, and only this assert guards against a missing one.
        assert app != null;

        // Results from every provider are appended with no de-duplication, so two providers
        // reporting the same controller add its tests twice.
        for (RailsNavigateFromProvider navigateFromProvider : RailsNavigateFromProvider.EP_NAME.getExtensionList()) {
            final RailsViewOwner controller = navigateFromProvider.controllerBy(psiFile);
            // Only a RailsController owner contributes controller and action tests; other
            // RailsViewOwner kinds are skipped here.
            if (controller instanceof RailsController) {
                tests.addAll(findTestsForRailsController((RailsController) controller));
                // Uses the element itself if it is a method, otherwise its enclosing method;
                // action tests are added only when that method maps to a RailsAction.
                final RMethod rMethod = element instanceof RMethod ? (RMethod) element : RubyPsiUtil.getContainingRMethod(element);
                if (rMethod != null) {
                    final RailsAction railsAction = RailsAction.fromMethod(rMethod);
                    if (railsAction != null) {
                        tests.addAll(findTestsForAction(railsAction));
                    }
                }
            }

            RailsModel model = navigateFromProvider.modelBy(psiFile);
            if (model != null) {
                tests.addAll(findTestsForRailsModel(model));
            }

            final List<? extends RailsBaseView> railsViews = navigateFromProvider.viewsBy(psiFile, false);
            for (RailsBaseView railsView : railsViews) {
                tests.addAll(findTestsForView(railsView));
            }

            final RailsHelper railsHelper = navigateFromProvider.helperBy(psiFile);
            if (railsHelper != null) {
                tests.addAll(findTestsForRailsHelper(railsHelper));
            }
        }

        // An empty result becomes the shared empty list rather than the mutable list built above.
        return tests.isEmpty() ? Collections.emptyList() : tests;
    }

    @Override
    @NotNull
    public Collection<PsiElement> findClassesForTest(final PsiElement element) {
        PsiFile psiFile = element.getContainingFile();
        VirtualFile vFile = psiFile.getVirtualFile();
        if (vFile == null) {
            return Collections.emptyList();
        }

        RailsApp app = RailsApp.fromPsiElement(element);
        assert app != null;

        // Copies the hook's result into a fresh list so the same empty-list rule applies as in
        // findTestsForClass.
        final List<PsiElement> targets = new ArrayList<>(findClassesForTest(element, app, vFile, psiFile));
        return targets.isEmpty() ? Collections.emptyList() : targets;
    }

    @Override
    public boolean isApplicable(PsiElement element) {
        Module module = ModuleUtilCore.findModuleForPsiElement(element);
        RailsApp app = RailsApp.fromModule(module);
        return app != null;
    }

    @Override
    public boolean isTest(final PsiElement element) {
        PsiFile containingFile = element.getContainingFile();
        VirtualFile vFile = containingFile.getVirtualFile();
        if (vFile == null) {
            return false;
        }

        Module module = ModuleUtilCore.findModuleForPsiElement(element);
        RailsApp app = RailsApp.fromModule(module);
        // The app is looked up by module here, as in isApplicable, rather than by element as in
        // the two finder methods.
        assert app != null;

        return isTest(vFile, app);
    }
}
