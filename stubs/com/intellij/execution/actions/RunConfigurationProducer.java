// Stand-in for the host platform's com.intellij.execution.actions.RunConfigurationProducer.
package com.intellij.execution.actions;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import standin.Host;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes run configurations of one type for places in the code (registered as
 * com.intellij.runConfigurationProducer), and finds those already made for a place.
 */
public abstract class RunConfigurationProducer<T extends RunConfiguration> {
  public static final String EP_NAME = "com.intellij.runConfigurationProducer";
  private static final Map<Class<?>, RunConfigurationProducer<?>> ourUnregistered = new ConcurrentHashMap<>();

  private final ConfigurationFactory myConfigurationFactory;

  protected RunConfigurationProducer(ConfigurationFactory configurationFactory) {
    myConfigurationFactory = configurationFactory;
  }

  protected RunConfigurationProducer(ConfigurationType configurationType) {
    this(configurationType.getConfigurationFactories()[0]);
  }

  public ConfigurationFactory getConfigurationFactory() {
    return myConfigurationFactory;
  }

  public ConfigurationType getConfigurationType() {
    return getConfigurationFactory().getType();
  }

  /** Sets the configuration up for the context; false when the context is not one this producer runs. */
  protected abstract boolean setupConfigurationFromContext(T configuration, ConfigurationContext context, Ref<PsiElement> sourceElement);

  public abstract boolean isConfigurationFromContext(T configuration, ConfigurationContext context);

  /** A new configuration of this type, set up for the context, or null. */
  @SuppressWarnings("unchecked")
  public ConfigurationFromContext createConfigurationFromContext(ConfigurationContext context) {
    RunnerAndConfigurationSettings settings = cloneTemplateConfiguration(context);
    Ref<PsiElement> sourceElement = new Ref<>(context.getPsiLocation());
    if (!setupConfigurationFromContext((T)settings.getConfiguration(), context, sourceElement)) return null;
    return new ConfigurationFromContext(this, settings, sourceElement.get());
  }

  protected RunnerAndConfigurationSettings cloneTemplateConfiguration(ConfigurationContext context) {
    return RunManager.getInstance(context.getProject()).createConfiguration("", getConfigurationFactory());
  }

  /** The project's configuration of this type that was made for the context, or null. */
  @SuppressWarnings("unchecked")
  public RunnerAndConfigurationSettings findExistingConfiguration(ConfigurationContext context) {
    for (RunnerAndConfigurationSettings settings : RunManager.getInstance(context.getProject()).getConfigurationSettingsList(getConfigurationType())) {
      if (isConfigurationFromContext((T)settings.getConfiguration(), context)) return settings;
    }
    return null;
  }

  /**
   * The project is ignored and every registered producer is returned; the platform leaves out
   * producers the project is set to ignore.
   */
  public static List<RunConfigurationProducer<?>> getProducers(Project project) {
    return Host.get().extensions(EP_NAME);
  }

  /** The registered producer of the class; one not registered is created once and kept. */
  public static <P extends RunConfigurationProducer<?>> P getInstance(Class<? extends P> producerClass) {
    for (RunConfigurationProducer<?> producer : getProducers(null)) {
      if (producerClass.isInstance(producer)) return producerClass.cast(producer);
    }
    return producerClass.cast(ourUnregistered.computeIfAbsent(producerClass, c -> (RunConfigurationProducer<?>)Host.newInstance(c, null)));
  }
}
