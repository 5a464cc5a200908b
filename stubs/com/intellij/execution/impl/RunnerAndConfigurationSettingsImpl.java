// Stand-in for the host platform's com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;

/** A run configuration kept by the run manager. */
public class RunnerAndConfigurationSettingsImpl implements RunnerAndConfigurationSettings {
  private final RunConfiguration myConfiguration;
  private boolean myTemporary;

  public RunnerAndConfigurationSettingsImpl(RunConfiguration configuration) {
    myConfiguration = configuration;
  }

  @Override
  public RunConfiguration getConfiguration() {
    return myConfiguration;
  }

  @Override
  public ConfigurationFactory getFactory() {
    return myConfiguration.getFactory();
  }

  @Override
  public String getName() {
    return myConfiguration.getName();
  }

  @Override
  public void setName(String name) {
    myConfiguration.setName(name);
  }

  @Override
  public boolean isTemporary() {
    return myTemporary;
  }

  @Override
  public void setTemporary(boolean temporary) {
    myTemporary = temporary;
  }

  @Override
  public String toString() {
    return String.valueOf(myConfiguration);
  }
}
