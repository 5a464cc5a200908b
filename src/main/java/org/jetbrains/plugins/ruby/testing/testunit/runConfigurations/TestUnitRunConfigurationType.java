/*
 * Declares the test/unit run configuration type with its id, display name, description, icon and
 * help topic. It holds a single factory that builds an RTestUnitRunConfiguration for each project.
 * getInstance fetches the instance registered with the platform, and the producer reaches the
 * factory through it.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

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

public final class TestUnitRunConfigurationType implements ConfigurationType, DumbAware {

  /**
   * Created once in the constructor; getConfigurationFactories wraps this same factory in a new
   * array on each call.
   */
  private final ConfigurationFactory myConfigurationFactory;

  @NonNls public static final String ID = "TestUnitRunConfigurationType";

  public TestUnitRunConfigurationType() {
    myConfigurationFactory = new RubyRunConfigurationFactoryBase(this, (project, base) -> new RTestUnitRunConfiguration(project, base));
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return RBundle.message("run.configuration.tests.display.name");
  }

  @Override
  public String getConfigurationTypeDescription() {
    return RBundle.message("run.configuration.tests.description");
  }

  @Override
  public Icon getIcon() {
    return RubyIcons.Ruby.Configuration.Ruby_test_unit;
  }

  @Override
  @NotNull
  public String getId() {
    return ID;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myConfigurationFactory};
  }

  public String getHelpTopic() {
    return "reference.dialogs.rundebug.TestUnitRunConfigurationType";
  }

  /**
   * Returns the platform's registered instance rather than a new one, so callers always get the
   * factory that the platform holds.
   */
  public static TestUnitRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(TestUnitRunConfigurationType.class);
  }
}
