// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ProjectSettingsService.
package com.intellij.openapi.roots.ui.configuration;

public class ProjectSettingsService {
}
