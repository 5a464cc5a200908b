/*
 * Registers the Rake run configuration type with the IDE, supplying its id, display name,
 * description, icon and help topic. Each instance owns one RakeRunConfigurationFactory, created in
 * the constructor and bound to this type, and reports it as its only factory. createConfiguration
 * is a shorter path than the factory's own methods: it asks the project's RunManager for settings
 * named after the task and sets only the module and the task name.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class RakeRunConfigurationType implements ConfigurationType, DumbAware {
  private final RakeRunConfigurationFactory myFactory;

  public RakeRunConfigurationType() {
    myFactory = new RakeRunConfigurationFactory(this);
  }

  public static RakeRunConfigurationType getInstance() {
    // Looks up the instance the platform registered instead of constructing a new one.
    return ConfigurationTypeUtil.findConfigurationType(RakeRunConfigurationType.class);
  }

  @NotNull
  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  public String getConfigurationTypeDescription() {
    return RBundle.message("run.configuration.rake.description");
  }

  public Icon getIcon() {
    return RubyIcons.Rake.Rake_runConfiguration;
  }

  @NotNull
  public String getId() {
    return ID;
  }

  public RakeRunConfigurationFactory getRakeFactory() {
    return myFactory;
  }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        // Returns a new array on each call, holding the single factory created in the constructor.
        return new ConfigurationFactory[]{myFactory};
    }

    public String getHelpTopic() {
    return "reference.dialogs.rundebug.RakeRunConfigurationType";
  }

  /**
   * Identifier of this configuration type, returned by getId; the display name shown is "Rake".
   */
  @NonNls public static final String ID = "RakeRunConfigurationType";
  @NonNls private static final String DISPLAY_NAME = "Rake";

  public RunnerAndConfigurationSettings createConfiguration(Module module, @NonNls String taskName) {
    final RunnerAndConfigurationSettings runnerAndConfigurationSettings = RunManager.getInstance(module.getProject()).createConfiguration(taskName, myFactory);
    // The cast relies on myFactory creating RakeRunConfiguration instances; no arguments,
    // environment, working directory or test frameworks are set on this path.
    RakeRunConfiguration templateConfiguration = (RakeRunConfiguration)runnerAndConfigurationSettings.getConfiguration();
    templateConfiguration.setModule(module);
    templateConfiguration.setTaskName(taskName);
    return runnerAndConfigurationSettings;
  }
}
