// Stand-in for the host platform's com.intellij.openapi.module.ModifiableModuleModel.
package com.intellij.openapi.module;

public class ModifiableModuleModel {
}
