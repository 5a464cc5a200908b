/*
 * Creates Spork server run configurations and ready-made settings for them. The constructor gives
 * the base class a lambda that builds a SporkServerRunConfiguration from a project and a base
 * factory. createConfigurationSettings asks RunConfigurationUtil for settings with an empty name.
 * It then casts the contained configuration and fills in its name, script path, arguments, test
 * framework and module.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class SporkServerRunConfigurationFactory extends RubyRunConfigurationFactoryBase {

    public SporkServerRunConfigurationFactory(final ConfigurationType type) {
        super(type, (project, base) -> new SporkServerRunConfiguration(project, base));
    }

    public RunnerAndConfigurationSettings createConfigurationSettings(
            @NotNull final Module module,
            @NotNull final String configurationDesiredName,
            @NotNull final String scriptPath,
            @NotNull final String[] scriptArgs,
            @NotNull final SupportedTestFramework testFramework) {

        final Project project = module.getProject();
        final RunnerAndConfigurationSettings settings = RunConfigurationUtil.createSettings(project, this, "");

        // The cast holds because this factory's lambda produces only SporkServerRunConfiguration
        // instances.
        SporkServerRunConfiguration conf = (SporkServerRunConfiguration) settings.getConfiguration();
        initConfiguration(module, conf, configurationDesiredName, scriptPath, scriptArgs, testFramework);
        return settings;
    }

    private void initConfiguration(
            Module module,
            SporkServerRunConfiguration conf,
            @NotNull String configurationDesiredName,
            @NotNull String scriptPath,
            @NotNull String[] scriptArgs,
            @NotNull SupportedTestFramework testFramework) {
        conf.setName(configurationDesiredName);
        conf.setScriptPath(scriptPath);
        final String scriptArgsString = RunConfigurationUtil.argsToString(scriptArgs);
        // An empty argument array yields an empty string, and then the configuration keeps
        // whatever arguments it already had.
        if (!StringUtil.isEmpty(scriptArgsString)) {
            conf.setScriptArgs(scriptArgsString);
        }
        conf.setTestFramework(testFramework);
        // The module is applied after the other fields, through the base class helper.
        initWithDefaultModule(conf, module);
    }

}
