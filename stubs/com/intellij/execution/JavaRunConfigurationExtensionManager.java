// Stand-in for the Java plug-in's com.intellij.execution.JavaRunConfigurationExtensionManager.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.options.SettingsEditorGroup;

/** The extensions of Java run configurations; no Java plug-in runs here, so there are none to apply. */
public class JavaRunConfigurationExtensionManager {
  private static final JavaRunConfigurationExtensionManager ourInstance = new JavaRunConfigurationExtensionManager();

  public static JavaRunConfigurationExtensionManager getInstance() {
    return ourInstance;
  }

  public void extendCreatedConfiguration(RunConfigurationBase<?> configuration, Location location) {
  }

  public void extendTemplateConfiguration(RunConfigurationBase<?> configuration) {
  }

  public void validateConfiguration(RunConfigurationBase<?> configuration, boolean isExecution) throws Exception {
  }

  public <T extends RunConfigurationBase<?>> void appendEditors(T configuration, SettingsEditorGroup<T> group) {
  }
}
