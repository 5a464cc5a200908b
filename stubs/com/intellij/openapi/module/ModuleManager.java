// Stand-in for the host platform's com.intellij.openapi.module.ModuleManager.
package com.intellij.openapi.module;

public class ModuleManager {
}
