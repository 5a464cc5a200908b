// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ModulesProvider.
package com.intellij.openapi.roots.ui.configuration;

public class ModulesProvider {
}
