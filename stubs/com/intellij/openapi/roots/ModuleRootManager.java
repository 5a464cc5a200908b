// Stand-in for the host platform's com.intellij.openapi.roots.ModuleRootManager.
package com.intellij.openapi.roots;

public class ModuleRootManager {
}
