// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ModuleConfigurationEditorProvider.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.module.ModuleConfigurationEditor;

/** Makes the settings tabs of a module; registered under com.intellij.moduleConfigurationEditorProvider. */
public interface ModuleConfigurationEditorProvider {
  ModuleConfigurationEditor[] createEditors(ModuleConfigurationState state);
}
