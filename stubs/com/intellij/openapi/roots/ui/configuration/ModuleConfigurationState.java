// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ModuleConfigurationState.
package com.intellij.openapi.roots.ui.configuration;

public class ModuleConfigurationState {
}
