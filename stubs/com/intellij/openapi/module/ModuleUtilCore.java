// Stand-in for the host platform's com.intellij.openapi.module.ModuleUtilCore.
package com.intellij.openapi.module;

public class ModuleUtilCore {
}
