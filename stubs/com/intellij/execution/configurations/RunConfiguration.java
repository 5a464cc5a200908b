// Stand-in for the host platform's com.intellij.execution.configurations.RunConfiguration.
package com.intellij.execution.configurations;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import org.jdom.Element;

/** A named, saved set of settings that says how to run something, made by a configuration factory. */
public interface RunConfiguration extends RunProfile, Cloneable {
  DataKey<RunConfiguration> DATA_KEY = DataKey.create("runtimeConfiguration");

  ConfigurationFactory getFactory();

  default ConfigurationType getType() {
    ConfigurationFactory factory = getFactory();
    return factory == null ? null : factory.getType();
  }

  Project getProject();

  void setName(String name);

  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  default void checkConfiguration() throws RuntimeConfigurationException {
  }

  RunConfiguration clone();

  default void readExternal(Element element) throws InvalidDataException {
  }

  default void writeExternal(Element element) {
  }

  default int getUniqueID() {
    return System.identityHashCode(this);
  }

  default String getPresentableType() {
    ConfigurationType type = getType();
    return type == null ? "" : " (" + type.getDisplayName() + ")";
  }
}
