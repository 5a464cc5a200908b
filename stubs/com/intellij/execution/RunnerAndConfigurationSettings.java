// Stand-in for the host platform's com.intellij.execution.RunnerAndConfigurationSettings.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;

/** A run configuration as the run manager keeps it: with its name and whether it is temporary. */
public interface RunnerAndConfigurationSettings {
  RunConfiguration getConfiguration();

  ConfigurationFactory getFactory();

  default ConfigurationType getType() {
    return getFactory() == null ? null : getFactory().getType();
  }

  String getName();

  void setName(String name);

  boolean isTemporary();

  void setTemporary(boolean temporary);

  default String getUniqueID() {
    return (getType() == null ? "" : getType().getId() + ".") + getName();
  }

  default void checkSettings() throws RuntimeConfigurationException {
    getConfiguration().checkConfiguration();
  }
}
