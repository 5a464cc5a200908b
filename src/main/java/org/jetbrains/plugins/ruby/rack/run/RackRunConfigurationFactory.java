/*
 * Builds Rack run configurations. The base factory gets a lambda that constructs a
 * RackRunConfiguration, initTemplateDefaultParams fills in defaults, and
 * createConfigurationSettings makes a named settings entry bound to a module. The template
 * defaults take port and host from RackUtil constants and set the server to "Default". The rackup
 * config then gets the name of the module's found config file, or an empty path when none is
 * found.
 */
package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rack.RackUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public class RackRunConfigurationFactory extends RubyRunConfigurationFactoryBase {

  public RackRunConfigurationFactory(final ConfigurationType type) {
    super(type, (project, base) -> new RackRunConfiguration(project, base));
  }

  public RunnerAndConfigurationSettings createConfigurationSettings(@NotNull final Module module, final String envType) {
    // Created with an empty name; initConfiguration renames it afterwards, e.g. environment
    // "development" and module "shop" give "Development: shop".
    final RunnerAndConfigurationSettings settings = RunConfigurationUtil.createSettings(module.getProject(), this, "");
    final RackRunConfiguration conf = (RackRunConfiguration)settings.getConfiguration();
    initConfiguration(module, conf, envType);
    return settings;
  }

  @Override
  protected void initTemplateDefaultParams(AbstractRubyRunConfiguration conf) {
    super.initTemplateDefaultParams(conf);
    RackRunConfiguration configuration = (RackRunConfiguration)conf;
    configuration.setPort(String.valueOf(RackUtil.PORT));
    configuration.setHost(RackUtil.LOCALHOST);
    configuration.setServer("Default");
    // Without a module, the config path is left untouched.
    Module module = conf.getModule();
    if (module != null) {
      VirtualFile configRu = RackUtil.findRackConfig(module);
      if (configRu != null){
        // Only the file's name is stored, not its full path.
        configuration.setConfig(configRu.getName());
      }
      else {
        configuration.setConfig("");
      }
    }
  }

  private void initConfiguration(@NotNull final Module module, @NotNull final RackRunConfiguration configuration, String environment) {
    configuration.setName(StringUtil.capitalize(environment) + ": " + module.getName());
    setDefaultModule(module.getProject(), module, configuration);
  }
}
