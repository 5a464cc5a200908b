/*
 * Registers the Cucumber run configuration type with its id, localised name and description, and
 * an icon that is loaded lazily. Its single factory builds CucumberRunConfiguration objects and
 * adds Cucumber template defaults on top of the generic Ruby ones. Implementing DumbAware keeps
 * the type usable while indexes are being built.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.NotNullLazyValue;

import icons.RubyCucumberIcons;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;

public final class CucumberRunConfigurationType extends ConfigurationTypeBase implements DumbAware {
  /**
   * Serves both as the type id and as the suffix of the help topic.
   */
  private static final String ID = "CucumberRunConfigurationType";

  public CucumberRunConfigurationType() {
    super(ID, RBundle.message("cucumber.run.configuration.type.name"),
         RBundle.message("cucumber.run.configuration.type.description"),
         NotNullLazyValue.createValue(() -> RubyCucumberIcons.RunConfiguration));

    addFactory(new RubyRunConfigurationFactoryBase(this, CucumberRunConfiguration::new) {
      @Override
      protected void initTemplateDefaultParams(AbstractRubyRunConfiguration runConfiguration) {
        // The generic Ruby defaults are applied first, so the Cucumber defaults that follow are
        // set on top of them.
        super.initTemplateDefaultParams(runConfiguration);
        BaseCucumberRunConfigurationUtil.initConfigurationTempateDefaultSettings((CucumberRunConfiguration)runConfiguration);
      }
    });
  }

  @Override
  public String getHelpTopic() {
    // Yields reference.dialogs.rundebug.CucumberRunConfigurationType.
    return "reference.dialogs.rundebug." + ID;
  }

  public static ConfigurationType getInstance() {
    // Looks up the registered instance instead of constructing a new one.
    return ConfigurationTypeUtil.findConfigurationType(CucumberRunConfigurationType.class);
  }

}
