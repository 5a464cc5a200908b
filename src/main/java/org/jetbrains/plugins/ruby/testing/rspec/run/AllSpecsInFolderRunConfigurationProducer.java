/*
 * Builds an RSpec run configuration that runs every spec file in a directory taken from the
 * context. After the base class's folder setup succeeds, it resolves the directory and its module,
 * names the configuration after both, fills in a default file mask when none is set, and applies
 * working-directory and preload-server settings. If the base setup, the directory or the module is
 * missing, it declines by returning false.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractAllInFolderRunConfigurationProducer;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public final class AllSpecsInFolderRunConfigurationProducer extends AbstractAllInFolderRunConfigurationProducer<RSpecRunConfiguration> {

    @NotNull
    @Override
    public ConfigurationFactory getConfigurationFactory() {
        // Indexing [0] assumes the RSpec configuration type provides at least one factory.
        return RSpecRunConfigurationType.getInstance().getConfigurationFactories()[0];
    }

    @Override
    protected boolean setupConfigurationFromContext(@NotNull RSpecRunConfiguration configuration,
                                                    @NotNull ConfigurationContext context,
                                                    @NotNull Ref<PsiElement> sourceElement) {
        if (!setupConfigurationForAllFilesInFolder(configuration, context)) {
            return false;
        }

        final PsiDirectory psiDirectory = getTestDirectoryFromContext(context);
        if (psiDirectory == null) {
            return false;
        }

        Project project = psiDirectory.getProject();
        VirtualFile folder = psiDirectory.getVirtualFile();

        // A directory outside any module yields no configuration, since the name, working
        // directory and preload steps all need the module.
        final Module module = ModuleUtilCore.findModuleForFile(folder, project);
        if (module == null) {
            return false;
        }

        // The default name combines the folder's name and the module's name through a bundle
        // message.
        final String name = RBundle.message("rspec.run.configuration.test.default.name", folder.getName(), module.getName());
        configuration.setName(name);

        // Only a blank or whitespace-only mask is replaced, so a mask already on the configuration
        // is kept.
        if (StringUtil.isEmptyOrSpaces(configuration.getTestFileMask())) {
            configuration.setTestFileMask(RSpecRunConfiguration.DEFAULT_TESTS_SEARCH_MASK);
        }

        RunConfigurationUIUtil.setWorkingDirectoryIfNotDefinedByUser(folder, configuration, module);
        PreLoadUtil.setPreloadServersIfRunning(module, SupportedTestFramework.RSPEC, configuration);

        return true;
    }
}
