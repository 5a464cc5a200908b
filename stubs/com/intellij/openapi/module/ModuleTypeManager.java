// Stand-in for the host platform's com.intellij.openapi.module.ModuleTypeManager.
package com.intellij.openapi.module;

public class ModuleTypeManager {
}
