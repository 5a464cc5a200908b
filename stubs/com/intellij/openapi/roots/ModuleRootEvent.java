// Stand-in for the host platform's com.intellij.openapi.roots.ModuleRootEvent.
package com.intellij.openapi.roots;

public class ModuleRootEvent {
}
