// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ProjectStructureConfigurable.
package com.intellij.openapi.roots.ui.configuration;

public class ProjectStructureConfigurable {
}
