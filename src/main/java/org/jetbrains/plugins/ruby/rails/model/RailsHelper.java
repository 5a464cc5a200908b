/*
 * Wraps a Ruby helper module of a Rails app together with its file, and finds such helpers from a
 * module element, a file, or a qualified name. Lookup by file accepts only files under the app's
 * helpers root. It takes the first top-level module that follows helper conventions or, for
 * engines, a helper nested one level inside a top-level namespace module. The qualified name is
 * derived from the file's folder relative to the helpers root and then cached. The module name,
 * controller, spec and unit-test lookups all build on that name.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.nameConventions.HelpersConventions;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecHelperTest;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

/**
 * Rails helper is a wrapper around a helper RModule.
 * It provides Rails specific operations (like naming conventions).
 */

public class RailsHelper extends RailsFileItem {
    /**
     * Null until getQualifiedName first computes and stores it.
     */
    private String myFullQualifiedName;
    private final RModule myRModule;

    private RailsHelper(Module module, @NotNull RModule rModule) {
        // Throws NullPointerException if the module has no virtual file, because the file item
        // needs a non-null file.
        super(Objects.requireNonNull(RubyPsiUtil.getVirtualFileFromElement(rModule)), module);
        myRModule = rModule;
    }

    @Nullable
    public static RailsHelper fromModule(RModule rModule) {
        Module module = ModuleUtilCore.findModuleForPsiElement(rModule);
        // Null when no module is found for the element, the module lacks Rails support, or the
        // element is not a helper module.
        if (module == null || !RailsFacetUtil.hasRailsSupport(module)) return null;

        if (!HelpersConventions.isHelperModule(rModule, module)) return null;

        return new RailsHelper(module, rModule);
    }
    
    @Nullable
    public static RailsHelper fromFile(PsiFile file) {
        VirtualFile vFile = file.getVirtualFile();
        // A PSI file without a virtual file cannot be placed under the helpers root, so it gives
        // null.
        if (vFile == null) {
            return null;
        }

        return fromFile(ModuleUtilCore.findModuleForPsiElement(file), vFile);
    }

    @Nullable
    public static RailsHelper fromFile(Module module, VirtualFile file) {
        RailsApp app = RailsApp.fromModule(module);
        if (app == null) {
            return null;
        }

        // Compares URL prefixes, so a file outside the helpers root is rejected before it is
        // parsed.
        if (!file.getUrl().startsWith(app.getPaths().getHelpersRootURL())) {
            return null;
        }

        PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(file);
        if (psiFile instanceof RFile) {
            List<RModule> topRModules = RContainerUtil.getTopLevelModules((RFile) psiFile);

            // Returns at the first match in source order; for a non-engine app, namespace modules
            // are not searched.
            for (RModule rModule : topRModules) {
                // top level module is a helper module
                if (HelpersConventions.isHelperModule(rModule, module)) {
                    return new RailsHelper(module, rModule);
                }

                // top level module is namespace for modules
                if (app.isEngine()) {
                    List<RModule> containedRModules = RContainerUtil.getTopLevelModules(rModule);

                    for (RModule containedRModule : containedRModules) {
                        if (HelpersConventions.isHelperModule(containedRModule, module)) {
                            return new RailsHelper(module, containedRModule);
                        }
                    }
                }
            }
        }

        return null;
    }

    @Nullable
    public static RailsHelper fromQualifiedName(Module module, String qualifiedName) {
        RailsApp app = RailsApp.fromModule(module);
        if (app != null) {
            // Delegates to the app's own helper lookup; null when the module has no Rails app.
            return app.findHelper(qualifiedName);
        }

        return null;
    }

    @NotNull
    public RModule getRModule() {
        return myRModule;
    }

    @Override
    public String getName() {
        String shortName = HelpersConventions.getHelperNameByFileName(getFile().getName());
        // The file name must follow helper naming, or the assertion fails when assertions are
        // enabled.
        assert shortName != null;
        return shortName;
    }

    public String getModuleName() {
        // The camel-cased qualified name plus Helper; the unit-test lookup also passes this as the
        // class-name base, to which Test is appended.
        return NamingConventions.toCamelCase(getQualifiedName()) + "Helper";
    }

    public String getQualifiedName() {
        // Computed once and then reused, so later changes to the file's location are not
        // reflected.
        if (myFullQualifiedName == null) {
            myFullQualifiedName = determineQualifiedName();
        }

        return myFullQualifiedName;
    }

    @Override
    public RFile getPsiFile() {
        PsiFile file = super.getPsiFile();
        // Narrows to RFile; null if no PSI file exists or it is not a Ruby file.
        return (file instanceof RFile) ? (RFile)file : null;
    }

    private String determineQualifiedName() {
        // The helpers root URL and the helper's parent folder URL are the inputs from which the
        // conventions build the qualified name.
        VirtualFile helpersRoot = getApp().getHelpersRoot();
        assert helpersRoot != null;
        VirtualFile helperParentDir = getFile().getParent();
        assert helperParentDir != null;

        String helperParentDirUrl = helperParentDir.getUrl();
        String helpersRootUrl = helpersRoot.getUrl();

        String qualifiedName = HelpersConventions.getHelperQualifiedName(helperParentDirUrl, helpersRootUrl, getFile().getName());
        assert qualifiedName != null;

        return qualifiedName;
    }

    @Nullable
    public RailsRSpecHelperTest getSpecTest() {
        return RailsRSpecHelperTest.fromHelper(this);
    }

    @Nullable
    public RailsController getController() {
        String qualifiedName = getQualifiedName();
        // The controller is looked up under the same qualified name, which pairs a helper with its
        // controller.
        return RailsController.fromQualifiedName(getModule(), qualifiedName);
    }

    @Nullable
    public RClass getUnitTest() {
        RailsApp app = getApp();
        // The test name is the file name without its extension, so users_helper.rb leads to
        // users_helper_test.rb, searched under the unit-test helpers root.
        return getTestClass(app.getUTestsHelpersRoot(), app.getHelpersRoot(), getFile().getNameWithoutExtension(), getModuleName());
    }

}
