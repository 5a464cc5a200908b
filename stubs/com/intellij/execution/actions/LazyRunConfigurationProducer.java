// Stand-in for the host platform's com.intellij.execution.actions.LazyRunConfigurationProducer.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;

/** A producer that names its configuration factory only when asked. */
public abstract class LazyRunConfigurationProducer<T extends RunConfiguration> extends RunConfigurationProducer<T> {
  protected LazyRunConfigurationProducer() {
    super((ConfigurationFactory)null);
  }

  @Override
  public abstract ConfigurationFactory getConfigurationFactory();
}
