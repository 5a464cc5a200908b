// Stand-in for the host platform's com.intellij.execution.configurations.ConfigurationTypeUtil.
package com.intellij.execution.configurations;

import standin.Host;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Finds the registered configuration types (extension com.intellij.configurationType). */
public final class ConfigurationTypeUtil {
  public static final String EP_NAME = "com.intellij.configurationType";
  private static final Map<Class<?>, ConfigurationType> ourUnregistered = new ConcurrentHashMap<>();

  private ConfigurationTypeUtil() {
  }

  public static List<ConfigurationType> getConfigurationTypes() {
    return Host.get().extensions(EP_NAME);
  }

  /** The registered instance of the class; one not registered is created once and kept. */
  public static <T extends ConfigurationType> T findConfigurationType(Class<T> configurationTypeClass) {
    for (ConfigurationType type : getConfigurationTypes()) {
      if (configurationTypeClass.isInstance(type)) return configurationTypeClass.cast(type);
    }
    // Unregistered classes are created and cached here; the platform throws for them.
    return configurationTypeClass.cast(ourUnregistered.computeIfAbsent(configurationTypeClass, c -> (ConfigurationType)Host.newInstance(c, null)));
  }

  public static ConfigurationType findConfigurationType(String id) {
    for (ConfigurationType type : getConfigurationTypes()) {
      if (type.getId().equals(id)) return type;
    }
    return null;
  }
}
