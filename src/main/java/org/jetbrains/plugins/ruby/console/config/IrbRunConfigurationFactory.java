/*
 * Creates IRB run configurations in two ways: through the platform's generic path, where the
 * constructor hands IrbRunConfiguration::new to the base factory, and pre-filled from code through
 * createConfigurationSettings. That method first builds settings with an empty name, then fills in
 * name, script path, console flag, arguments and module on the configuration inside them.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public final class IrbRunConfigurationFactory extends RubyRunConfigurationFactoryBase {
    public IrbRunConfigurationFactory(ConfigurationType type) {
        super(type, IrbRunConfiguration::new);
    }

    public RunnerAndConfigurationSettings createConfigurationSettings(@NotNull Module module,
                                                                      @NotNull String configurationDesiredName,
                                                                      @NotNull String scriptPath,
                                                                      @NotNull String[] scriptArgs,
                                                                      boolean isRailsConsole) {
        // Created with an empty name; initConfiguration sets the desired name afterwards.
        final RunnerAndConfigurationSettings runnerAndConfigurationSettings = RunConfigurationUtil.createSettings(module.getProject(), this, "");
        // The cast relies on the settings being built by this factory, whose constructor supplies
        // IrbRunConfiguration::new.
        final IrbRunConfiguration conf = (IrbRunConfiguration) runnerAndConfigurationSettings.getConfiguration();
        initConfiguration(module, conf, configurationDesiredName, scriptPath, scriptArgs, isRailsConsole);

        return runnerAndConfigurationSettings;
    }

    private void initConfiguration(Module module,
                                   IrbRunConfiguration conf,
                                   @NotNull String configurationDesiredName,
                                   @NotNull String scriptPath,
                                   @NotNull String[] scriptArgs,
                                   boolean isRailsConsole) {
        conf.setName(configurationDesiredName);
        conf.setScriptPath(scriptPath);
        conf.setRailsConsole(isRailsConsole);

        // The argument array is joined into one string; when it comes out empty, as with no
        // arguments, setScriptArgs is skipped and the configuration keeps its current arguments.
        final String scriptArgsString = RunConfigurationUtil.argsToString(scriptArgs);
        if (!StringUtil.isEmpty(scriptArgsString)) {
            conf.setScriptArgs(scriptArgsString);
        }

        // The module is assigned last, through the base class helper.
        initWithDefaultModule(conf, module);
    }
}
