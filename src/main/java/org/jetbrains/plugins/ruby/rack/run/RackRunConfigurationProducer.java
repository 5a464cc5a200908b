/*
 * Offers a Rack run configuration when the context location is a file that RackUtil accepts as a
 * Rack config. createConfigurationByElement checks for a project, a file and the Rack-config test,
 * then hands off to createRackRunConfiguration. That method builds settings from this type's
 * factory and binds the file's module. It then sets the working directory, config name and empty
 * Ruby arguments, applies the Ruby configuration extensions and stores the source element that
 * getSourceElement later restores. findExistingByElement reuses a Rack configuration whose script
 * path equals the location file's path.
 */
package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rack.RackUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUIUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public class RackRunConfigurationProducer extends RuntimeConfigurationProducer {

    /**
     * Binds the producer to the registered Rack type, so getConfigurationFactory later yields that
     * type's factory.
     */
    public RackRunConfigurationProducer() {
        super(RackRunConfigurationType.getInstance());
    }

    /**
     * Returns the element saved by storeSourceElement at the end of a successful
     * createRackRunConfiguration.
     */
    public PsiElement getSourceElement() {
        return restoreSourceElement();
    }

    @Override
    protected RunnerAndConfigurationSettings findExistingByElement(Location location, @NotNull List<? extends RunnerAndConfigurationSettings> existingConfigurations, ConfigurationContext context) {
        for (RunnerAndConfigurationSettings settings : existingConfigurations) {
            final RunConfiguration configuration = settings.getConfiguration();
            if (configuration instanceof RackRunConfiguration) {
                final RackRunConfiguration rackRunConfiguration = (RackRunConfiguration) configuration;

                final String configPath = rackRunConfiguration.getRackScriptPath();
                final VirtualFile locationalFile = location.getVirtualFile();
                // Exact string equality with no normalisation, so a stored path that differs from
                // the file's path only by form does not match.
                if (configPath != null && locationalFile != null && locationalFile.getPath().equals(configPath)) {
                    return settings;
                }
            }
        }

        // Null signals that no existing Rack configuration points at this file.
        return null;
    }

    protected RunnerAndConfigurationSettings createConfigurationByElement(Location location, ConfigurationContext context) {
        final Project project = context.getProject();
        if (project == null) {
            return null;
        }

        final VirtualFile file = location.getVirtualFile();
        if (file == null) {
            return null;
        }

        // Files that are not Rack configs yield null, so this producer offers nothing for them.
        if (!RackUtil.isRackConfig(file)) {
            return null;
        }

        // The configuration is named after the file alone, for example config.ru.
        return createRackRunConfiguration(project, file, location.getPsiElement(), location, file.getName());
    }

    @Nullable
    private RunnerAndConfigurationSettings createRackRunConfiguration(Project project,
                                                                      @NotNull final VirtualFile file,
                                                                      final PsiElement locationElement,
                                                                      @NotNull final Location location,
                                                                      @Nullable final String name) {
        final RunnerAndConfigurationSettings settings = RunManager.getInstance(project).
                createConfiguration(name, getConfigurationFactory());

        // The cast relies on the Rack factory producing an AbstractRubyRunConfiguration.
        final AbstractRubyRunConfiguration templateConfiguration = (AbstractRubyRunConfiguration) settings.getConfiguration();

        final Module module = ModuleUtilCore.findModuleForFile(file, project);
        // The module is set before the null check; with no module the method still returns null
        // and stores no source element.
        templateConfiguration.setModule(module);

        if (module == null) {
            return null;
        }

        RunConfigurationUIUtil.setWorkingDirectoryIfNotDefinedByUser(file, templateConfiguration, module);

        // Same object as templateConfiguration, cast again to reach the Rack-specific setters.
        final RackRunConfiguration conf = (RackRunConfiguration) templateConfiguration;
        // Only the file name is stored, not its full path: a file at /app/config.ru records
        // config.ru.
        conf.setConfig(file.getName());
        RunConfigurationUtil.setupRubyArgs(conf, "");

        RubyRunConfigurationExtensionsManager.getInstance().extendCreatedConfiguration(conf, location);

        // Stored only after every step has succeeded, so earlier null returns leave the previous
        // source element untouched.
        storeSourceElement(locationElement);
        return settings;
    }

    public int compareTo(final Object o) {
        return -1;
    }
}
