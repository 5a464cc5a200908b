/*
 * Creates and recognises RSpec run configurations for a single spec script, optionally narrowed to
 * the example or group at the location. Setup and matching both go through getRSpecScriptFile,
 * which accepts only Ruby files with RSpec test names that belong to a module, and through
 * determineExampleNameAndFilter, which derives the example name and filter from the PSI location.
 * Setup also rejects modules with RSpec support disabled and files detected as Minitest.
 * createRunRSpecScriptTestsConf then fills in the configuration, and matching requires test type,
 * script path and filter to equal what setup would produce.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.Location;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.testing.SpecFrameworkDetector;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

@SuppressWarnings("IncompleteCopyConstructor")
public final class RSpecScriptTestsConfigurationProducer extends LazyRunConfigurationProducer<RSpecRunConfiguration>  {

    @Override
    @NotNull
    public ConfigurationFactory getConfigurationFactory() {
        // The first factory of the RSpec type; the line marker contributor uses the same index
        // when it builds its template configuration.
        return RSpecRunConfigurationType.getInstance().getConfigurationFactories()[0];
    }

    @Override
    public boolean isConfigurationFromContext(@NotNull final RSpecRunConfiguration configuration,
                                              @NotNull final ConfigurationContext context)
    {
        final Location location = context.getLocation();
        if (location == null) {
            return false;
        }

        final PsiElement locationElement = location.getPsiElement();
        final VirtualFile file = getRSpecScriptFile(locationElement, location.getVirtualFile());
        if (file == null) {
            return false;
        }

        final String scriptPath = file.getPath();
        // Lazy, so the PSI-based example lookup runs only after the cheaper test type and script
        // path checks have passed.
        final NotNullLazyValue<String> exampleNameFilter = new NotNullLazyValue<String>() {
            @Override
            @NotNull
            protected String compute() {
                // A location outside any example gives a null filter, which is compared here as an
                // empty string.
                return StringUtil.notNullize(determineExampleNameAndFilter(locationElement, context.getModule()).second);
            }
        };

        if (configuration.getTestType() != AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT) {
            return false;
        }
        if (!scriptPath.equals(configuration.getTestScriptPath())) {
            return false;
        }
        final String candidateElementNameFilter = configuration.getExampleNamesFilter();
        final String filter = exampleNameFilter.getValue();
        if (!(candidateElementNameFilter.equals(filter))) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean setupConfigurationFromContext(@NotNull final RSpecRunConfiguration configuration,
                                                    @NotNull final ConfigurationContext context,
                                                    @NotNull final Ref<PsiElement> sourceElement) {
        final Location location = context.getLocation();
        if (location == null) {
            return false;
        }
        final PsiElement locationElement = location.getPsiElement();
        final VirtualFile file = getRSpecScriptFile(locationElement, location.getVirtualFile());
        // The module is looked up only when a script file was found. A null module skips the
        // RSpec-support check instead of rejecting the location.
        final Module module = file != null ? ModuleUtilCore.findModuleForFile(file, location.getProject()) : null;
        if (file == null || (module != null && !RSpecUtil.isRSpecSupportEnabled(module))) {
            return false;
        }

        // files detected as Minitest are not handled by this producer
        RFile psiFile = ObjectUtils.tryCast(locationElement.getContainingFile(), RFile.class);
        // tryCast gives null when the containing file is not an RFile, and in that case the
        // Minitest check is skipped.
        if (psiFile != null && SpecFrameworkDetector.detectFrameworkForFile(psiFile) == SpecFrameworkDetector.Result.MINITEST) {
            return false;
        }

        final Project project = location.getProject();
        // The first half of the pair becomes the generated configuration name and the second half
        // becomes the example names filter.
        final Pair<String, String> groupNameAndFilter = determineExampleNameAndFilter(locationElement, context.getModule());

        return createRunRSpecScriptTestsConf(
                project, file, location, configuration, groupNameAndFilter.first, groupNameAndFilter.second);
    }

    /**
     * Returns the given file unchanged only when the element lies in an RFile, the file is
     * non-null, is a Ruby file, has an RSpec test file name, and the element belongs to a module;
     * every other case gives null.
     */
    @Nullable
    private static VirtualFile getRSpecScriptFile(final PsiElement locationElement,
                                                  final VirtualFile file)
    {
        final RFile containingFile = RubyPsiUtil.getRFile(locationElement);
        if (containingFile == null || file == null) {
            return null;
        }

        if (!RubyVirtualFileScanner.isRubyFile(file)) {
            return null;
        }

        if(!RSpecUtil.isFileWithRSpecTestFileName(file)) {
            return null;
        }

        final Module module = ModuleUtilCore.findModuleForPsiElement(locationElement);
        if (module == null) {
            return null;
        }

        return file;
    }

    /**
     * Inside an example a focused run is always offered; inside a group only when RSpec 1.x is not
     * attached to the module, which may be null. The presentable name and the filter both come
     * from determineCurrentExampleName, differing only in the boolean flag. Outside both scopes
     * both halves are null, so no example name or filter is set.
     */
    @NotNull
    public static Pair<String, String> determineExampleNameAndFilter(final PsiElement locationElement,
                                                                     @Nullable Module module) {
        boolean focusedTestIsAvailable = false;
        if (RSpecUtil.isProbablyInExampleScope(locationElement)) {
            focusedTestIsAvailable = true;
        } else if (RSpecUtil.isProbablyInExampleGroupScope(locationElement)) {
            focusedTestIsAvailable = !RSpecUtil.isRSpec1xAttached(module);
        }

        if (focusedTestIsAvailable) {
            final String name = RSpecUtil.determineCurrentExampleName(locationElement, false);
            final String filter = RSpecUtil.determineCurrentExampleName(locationElement, true);
            return Pair.create(name, filter);
        } else {
            return new Pair<String, String>(null, null);
        }
    }

    /**
     * Fails only when the file has no module; otherwise it fills in the passed configuration in
     * place and returns true. The module is set before the working-directory, preload and
     * Rails-environment steps, which all take the module.
     */
    private static boolean createRunRSpecScriptTestsConf(final Project project,
                                                         @NotNull final VirtualFile file,
                                                         @NotNull final Location location,
                                                         @NotNull final RSpecRunConfiguration configuration,
                                                         @Nullable final String exampleOrGroupPresentableName,
                                                         @Nullable final String exampleOrGroupNameFilter)
    {
        final Module module = ModuleUtilCore.findModuleForFile(file, project);
        if(module == null) {
            return false;
        }

        configuration.setGeneratedName(createConfName(file, exampleOrGroupPresentableName));
        configuration.setModule(module);

        // Per its name, this leaves a working directory the user already chose untouched and
        // derives one from the file otherwise.
        RunConfigurationUIUtil.setWorkingDirectoryIfNotDefinedByUser(file, configuration, module);

        configuration.setTestType(AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT);
        configuration.setTestScriptPath(file.getPath());
        configuration.setExampleNamesFilter(exampleOrGroupNameFilter);

        // Ruby arguments are set up from an empty string.
        RunConfigurationUtil.setupRubyArgs(configuration, "");
        // Preload servers are configured for RSpec only if they are running for this module.
        PreLoadUtil.setPreloadServersIfRunning(module, SupportedTestFramework.RSPEC, configuration);
        RunConfigurationUtil.setRailsDefaultTestEnvironment(configuration, module);
        JRubySdkUtil.enableObjectSpaceIfNotOverriddenByUser(configuration);

        // Extensions run last, so they see the fully filled-in configuration together with the
        // original location.
        RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration(configuration, location);

        return true;
    }

    /**
     * Prefers the example or group name, so a location inside an example gives that name. A null
     * or empty name falls back to the file name without its extension, for example "user_spec" for
     * user_spec.rb.
     */
    private static String createConfName(@NotNull final VirtualFile file,
                                         @Nullable final String exampleOrGroupPresentableName) {
        if(StringUtil.isNotEmpty(exampleOrGroupPresentableName)) {
            return exampleOrGroupPresentableName;
        }

        return file.getNameWithoutExtension();
    }

}
