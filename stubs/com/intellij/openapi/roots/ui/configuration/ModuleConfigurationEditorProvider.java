// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ModuleConfigurationEditorProvider.
package com.intellij.openapi.roots.ui.configuration;

public interface ModuleConfigurationEditorProvider {
}
