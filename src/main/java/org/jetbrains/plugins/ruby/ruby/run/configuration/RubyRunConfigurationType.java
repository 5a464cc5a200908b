/*
 * Registers the Ruby script run configuration type with one factory, RubyRunConfigurationFactory,
 * whose factory method builds RubyRunConfiguration objects. Besides the template path inherited
 * from the base factory, createConfigurationSettings lets callers build a ready configuration from
 * a module, name, script path, arguments and extra environment variables.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.text.StringUtil;

import icons.RubyIcons;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;

public final class RubyRunConfigurationType extends ConfigurationTypeBase implements DumbAware {
  /**
   * Identifier handed to the platform base class when the type is registered.
   */
  public static final String ID = "RubyRunConfigurationType";

  public RubyRunConfigurationType() {
    super(ID, RBundle.message("run.configuration.type.name"), RBundle.message("run.configuration.type.description"),
          NotNullLazyValue.createValue(() -> RubyIcons.Ruby.Configuration.Ruby_script));

    // This is the only factory added, and getRubyScriptFactory depends on that when it reads index
    // 0.
    addFactory(new RubyRunConfigurationFactory());
  }

  public RubyRunConfigurationFactory getRubyScriptFactory() {
    // Index 0 holds the factory added in the constructor.
    return (RubyRunConfigurationFactory)getConfigurationFactories()[0];
  }

  @Override
  public String getHelpTopic() {
    return "reference.dialogs.rundebug.RubyRunConfigurationType";
  }

  public static RubyRunConfigurationType getInstance() {
    // Returns the instance registered with the platform rather than constructing a new one.
    return ConfigurationTypeUtil.findConfigurationType(RubyRunConfigurationType.class);
  }

  /**
   * An inner class, so its constructor can pass the enclosing type instance to the base factory.
   */
  public class RubyRunConfigurationFactory extends RubyRunConfigurationFactoryBase {

    public RubyRunConfigurationFactory() {
      super(RubyRunConfigurationType.this, (project, base) -> new RubyRunConfiguration(project, base));
    }

    public RunnerAndConfigurationSettings createConfigurationSettings(@NotNull Module module,
                                                                      @NotNull String configurationDesiredName,
                                                                      @NotNull String scriptPath,
                                                                      @NotNull String[] scriptArgs,
                                                                      @NotNull Map<String, String> additionalEnvs) {
      // Created with an empty name; initConfiguration then sets the desired name.
      RunnerAndConfigurationSettings settings = RunConfigurationUtil.createSettings(module.getProject(), this, "");
      RubyRunConfiguration conf = (RubyRunConfiguration) settings.getConfiguration();
      initConfiguration(module, conf, configurationDesiredName, scriptPath, scriptArgs, additionalEnvs);
      return settings;
    }

    private void initConfiguration(Module module,
                                   RubyRunConfiguration conf,
                                   @NotNull String configurationDesiredName,
                                   @NotNull String scriptPath,
                                   @NotNull String[] scriptArgs,
                                   @NotNull Map<String, String> additionalEnvs) {
      conf.setName(configurationDesiredName);
      conf.setScriptPath(scriptPath);

      // The arguments are joined into one string, and an empty result leaves the configuration's
      // script arguments unchanged.
      final String scriptArgsString = RunConfigurationUtil.argsToString(scriptArgs);
      if (!StringUtil.isEmpty(scriptArgsString)) {
        conf.setScriptArgs(scriptArgsString);
      }

      // Each entry is put into the map that getEnvs returns, so for a key already present the
      // value from additionalEnvs replaces the old one.
      Map<String, String> configEnvs = conf.getEnvs();
      for (Map.Entry<String, String> entry : additionalEnvs.entrySet()) {
        configEnvs.put(entry.getKey(), entry.getValue());
      }
      // The module is applied through the base class hook, so an override of initWithDefaultModule
      // also takes effect here.
      initWithDefaultModule(conf, module);
    }
  }
}
