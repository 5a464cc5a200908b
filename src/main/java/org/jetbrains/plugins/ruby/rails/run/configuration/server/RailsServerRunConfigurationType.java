/*
 * Registers the Rails server kind of run configuration with one factory that creates
 * RailsServerRunConfiguration instances. It is DumbAware, so it stays usable while indexes are
 * being built.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.project.DumbAware;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;

/**
 * The "Rails" kind of run configuration: starts a module's Rails server.
 */
public class RailsServerRunConfigurationType implements ConfigurationType, DumbAware {
  /**
   * getFactory and getConfigurationFactories share this one factory; the latter wraps it in a new
   * array on each call.
   */
  private final ConfigurationFactory myFactory =
    new RubyRunConfigurationFactoryBase(this, (project, base) -> new RailsServerRunConfiguration(project, base));

  public static RailsServerRunConfigurationType getInstance() {
    // Looks up the registered instance instead of creating one, so every caller gets the
    // platform's registration.
    return ConfigurationTypeUtil.findConfigurationType(RailsServerRunConfigurationType.class);
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return "Rails";
  }

  @Override
  public String getConfigurationTypeDescription() {
    return "Rails Server Configuration";
  }

  @Override
  public Icon getIcon() {
    return RubyIcons.Rails.Rails_server_run_configuration;
  }

  @NotNull
  @Override
  public String getId() {
    // Identifies this type in saved configurations, so the value must stay stable.
    return "RailsRunConfigurationType";
  }

  public ConfigurationFactory getFactory() {
    return myFactory;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }
}
