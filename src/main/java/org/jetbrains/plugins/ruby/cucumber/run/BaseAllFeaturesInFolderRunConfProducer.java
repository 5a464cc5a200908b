/*
 * Shared logic for turning a selected directory into a run configuration that runs all Gherkin
 * features under it. setupConfigurationFromContext rejects the context unless it has a location, a
 * test directory, at least one Gherkin file somewhere below it and a module with Ruby support. It
 * then names the configuration, sets its module, and calls initCucumberSpecificSettings and
 * applyExtensionsToConfiguration in that order so that subclasses can add their own settings and
 * extensions.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.Location;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScopesCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFileType;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractAllInFolderRunConfigurationProducer;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;

public abstract class BaseAllFeaturesInFolderRunConfProducer<T extends BaseCucumberRunConfiguration>
        extends AbstractAllInFolderRunConfigurationProducer<T> {

    /**
     * Called last in setup, after all settings are filled in, so extensions see the finished
     * configuration.
     */
    protected abstract void applyExtensionsToConfiguration(Location location, RunConfiguration conf);

    /**
     * Subclasses that override this call it first, so the test type, folder and working directory
     * are set before their additions.
     */
    protected void initCucumberSpecificSettings(@NotNull Location location,
                                                @Nullable VirtualFile folder,
                                                @NotNull BaseCucumberRunConfiguration conf,
                                                @NotNull Module module) {
        conf.setTestType(AbstractRubyTestsRunConfigurationParams.TestType.ALL_IN_FOLDER);
        // With no folder, the previous tests folder path is left as it is.
        if (folder != null)
            conf.setTestsFolderPath(folder.getPath());
        BaseCucumberRunConfigurationProducer.setWorkingDirectory(folder, conf, conf.getProject(), module);
    }

    @Override
    protected boolean setupConfigurationFromContext(@NotNull T configuration,
                                                    @NotNull ConfigurationContext context,
                                                    @NotNull Ref<PsiElement> sourceElement) {
        // Without a location there is nothing to pass to the subclass hooks, so the context is
        // declined.
        final Location location = context.getLocation();
        if (location == null) {
            return false;
        }

        final PsiDirectory directory = getTestDirectoryFromContext(context);
        if (directory == null) {
            return false;
        }
        
        final Project project = directory.getProject();
        final VirtualFile dir = directory.getVirtualFile();
        // Searches the directory recursively; a folder with no feature files anywhere below it
        // gets no configuration.
        if (!FileTypeIndex.containsFileOfType(GherkinFileType.INSTANCE,
                                              GlobalSearchScopesCore.directoryScope(project, dir, true))) {
            return false;
        }

        Module module = ModuleUtilCore.findModuleForFile(dir, project);
        // The directory's module may be null; the Ruby-support check is relied on to turn that
        // case away before module.getName() below.
        if (!RModuleUtil.getInstance().hasRubySupport(module)) {
            return false;
        }

        // The default name is built from the folder name and the module name.
        final String name = RBundle.message("cucumber.run.configuration.test.default.name", dir.getName(), module.getName());
        configuration.setName(name);
        
        configuration.setModule(module);
        
        initCucumberSpecificSettings(location, dir, configuration, module);
        applyExtensionsToConfiguration(location, configuration);
        return true;
    }
}
