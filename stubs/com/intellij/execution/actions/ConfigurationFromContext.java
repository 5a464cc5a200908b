// Stand-in for the host platform's com.intellij.execution.actions.ConfigurationFromContext.
package com.intellij.execution.actions;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.psi.PsiElement;

/** A run configuration that a producer made for a place in the code. */
public class ConfigurationFromContext {
  private final RunConfigurationProducer<?> myProducer;
  private final RunnerAndConfigurationSettings mySettings;
  private final PsiElement mySourceElement;

  public ConfigurationFromContext(RunConfigurationProducer<?> producer, RunnerAndConfigurationSettings settings, PsiElement sourceElement) {
    myProducer = producer;
    mySettings = settings;
    mySourceElement = sourceElement;
  }

  public RunnerAndConfigurationSettings getConfigurationSettings() {
    return mySettings;
  }

  public RunConfiguration getConfiguration() {
    return mySettings.getConfiguration();
  }

  public ConfigurationType getConfigurationType() {
    return getConfiguration().getType();
  }

  public PsiElement getSourceElement() {
    return mySourceElement;
  }

  public RunConfigurationProducer<?> getProducer() {
    return myProducer;
  }
}
