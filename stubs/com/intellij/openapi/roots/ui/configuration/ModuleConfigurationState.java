// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ModuleConfigurationState.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;

/** What a module's settings editors work on: the project, its modules and the module's roots being edited. */
public interface ModuleConfigurationState {
  ModulesProvider getModulesProvider();

  ModifiableRootModel getRootModel();

  Project getProject();
}
