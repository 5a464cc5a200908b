/*
 * Registers the Capistrano run configuration type with its id, display name, description and a
 * lazily created icon. The constructor attaches exactly one factory. getFactory relies on that
 * factory sitting at index 0. getInstance looks up the registered instance through the platform
 * rather than constructing a new one.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration;

import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.NotNullLazyValue;

public final class CapistranoRunConfigurationType extends ConfigurationTypeBase implements DumbAware {
  public CapistranoRunConfigurationType() {
    super("CapistranoRunConfigurationType", "Capistrano",
          "Configuration of Capistrano task",
          NotNullLazyValue.createValue(() -> AllIcons.Nodes.Alias));
    addFactory(new CapistranoRunConfigurationFactory(this));
  }

  public String getHelpTopic() {
    return "reference.dialogs.rundebug.CapistranoRunConfigurationType";
  }

  public static CapistranoRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(CapistranoRunConfigurationType.class);
  }

  public CapistranoRunConfigurationFactory getFactory() {
    // The cast holds only while the constructor adds this factory first.
    return (CapistranoRunConfigurationFactory)getConfigurationFactories()[0];
  }
}
