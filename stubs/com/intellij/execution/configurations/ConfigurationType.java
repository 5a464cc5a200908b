// Stand-in for the host platform's com.intellij.execution.configurations.ConfigurationType.
package com.intellij.execution.configurations;

import javax.swing.Icon;

/** A kind of run configuration (registered as com.intellij.configurationType), with its factories. */
public interface ConfigurationType {
  String getDisplayName();

  String getConfigurationTypeDescription();

  Icon getIcon();

  String getId();

  ConfigurationFactory[] getConfigurationFactories();

  default String getHelpTopic() {
    return null;
  }

  default String getTag() {
    return getId();
  }
}
