// Stand-in for the host platform's com.intellij.execution.junit.RuntimeConfigurationProducer.
package com.intellij.execution.junit;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.psi.PsiElement;

import java.util.List;

/** The older kind of producer: makes a configuration for a location and remembers its source element. */
public abstract class RuntimeConfigurationProducer implements Comparable, Cloneable {
  private final ConfigurationFactory myConfigurationFactory;
  private RunnerAndConfigurationSettings myConfiguration;
  private PsiElement mySourceElement;

  public RuntimeConfigurationProducer(ConfigurationType configurationType) {
    this(configurationType.getConfigurationFactories()[0]);
  }

  protected RuntimeConfigurationProducer(ConfigurationFactory configurationFactory) {
    myConfigurationFactory = configurationFactory;
  }

  public ConfigurationFactory getConfigurationFactory() {
    return myConfigurationFactory;
  }

  public ConfigurationType getConfigurationType() {
    return myConfigurationFactory.getType();
  }

  public abstract PsiElement getSourceElement();

  protected abstract RunnerAndConfigurationSettings createConfigurationByElement(Location location, ConfigurationContext context);

  public RunnerAndConfigurationSettings getConfiguration() {
    // Always null here, as nothing sets this field; in the platform it is the configuration that
    // createProducer made for the location.
    return myConfiguration;
  }

  protected RunnerAndConfigurationSettings findExistingByElement(Location location,
                                                                 List<? extends RunnerAndConfigurationSettings> existingConfigurations,
                                                                 ConfigurationContext context) {
    return null;
  }

  /** The project's configuration of this type that was made for the location, or null. */
  public RunnerAndConfigurationSettings findExistingConfiguration(Location location, ConfigurationContext context) {
    return findExistingByElement(location, RunManager.getInstance(location.getProject()).getConfigurationSettingsList(getConfigurationType()),
                                 context);
  }

  protected void storeSourceElement(PsiElement sourceElement) {
    mySourceElement = sourceElement;
  }

  protected PsiElement restoreSourceElement() {
    return mySourceElement;
  }

  @Override
  public RuntimeConfigurationProducer clone() {
    try {
      return (RuntimeConfigurationProducer)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
