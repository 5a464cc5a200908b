// Stand-in for the host platform's com.intellij.openapi.module.ModuleConfigurationEditor.
package com.intellij.openapi.module;

public class ModuleConfigurationEditor {
}
