package org.jetbrains.plugins.ruby.command.run;

import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.NotNullLazyValue;

import icons.RubyIcons;

/**
 * Configuration type of runs of an executable shipped inside a gem.
 */
public final class CommandRunConfigurationType extends ConfigurationTypeBase implements DumbAware {
  public static final String ID = "CommandRunConfigurationType";

  public CommandRunConfigurationType() {
    super(ID, "Gem Command", "Configuration to run an executable of a gem",
          NotNullLazyValue.createValue(() -> RubyIcons.Ruby.Rubygems));
    // The only factory; getFactory takes index zero.
    addFactory(new CommandRunConfigurationFactory(this));
  }

  public static CommandRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(CommandRunConfigurationType.class);
  }

  public CommandRunConfigurationFactory getFactory() {
    return (CommandRunConfigurationFactory)getConfigurationFactories()[0];
  }
}
