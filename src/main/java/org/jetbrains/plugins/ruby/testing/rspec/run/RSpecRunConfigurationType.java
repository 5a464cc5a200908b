/*
 * Registers RSpec as a run configuration type under a fixed id. Its display name, description and
 * icon come from the plugin's resources, and a single factory creates RSpecRunConfiguration
 * instances.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.project.DumbAware;
import icons.RubyIcons;
import javax.swing.Icon;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;

/**
 * The RSpec run configuration type, with one factory that makes RSpec run configurations.
 */
public final class RSpecRunConfigurationType implements ConfigurationType, DumbAware {
  /**
   * Returned by getId as the identifier of this type.
   */
  @NonNls public static final String ID = "RSpecRunConfigurationType";

  private final ConfigurationFactory myConfigurationFactory;

  public RSpecRunConfigurationType() {
    // The factory is built once per type instance, and its lambda makes a new configuration for
    // each project and base factory it is given.
    myConfigurationFactory = new RubyRunConfigurationFactoryBase(this, (project, base) -> new RSpecRunConfiguration(project, base));
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return RBundle.message("rspec.run.configuration.display.name");
  }

  @Override
  public String getConfigurationTypeDescription() {
    return RBundle.message("rspec.run.configuration.description");
  }

  @Override
  public Icon getIcon() {
    return RubyIcons.Rspec.Rspec_runConfigurations;
  }

  @Override
  @NotNull
  public String getId() {
    return ID;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // Each call returns a fresh one-element array that holds the same factory.
    return new ConfigurationFactory[]{myConfigurationFactory};
  }

  public static RSpecRunConfigurationType getInstance() {
    // Looks up the registered instance of this type rather than creating a new one.
    return ConfigurationTypeUtil.findConfigurationType(RSpecRunConfigurationType.class);
  }
}
