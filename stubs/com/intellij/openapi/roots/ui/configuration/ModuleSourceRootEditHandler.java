// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ModuleSourceRootEditHandler.
package com.intellij.openapi.roots.ui.configuration;

public class ModuleSourceRootEditHandler<T> {
}
