// Stand-in for the host platform's com.intellij.openapi.roots.ModuleRootListener.
package com.intellij.openapi.roots;

public class ModuleRootListener {
}
