// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ProjectSettingsService.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

/** Opens the settings screens; the stand-in shows none and says which it was asked for. */
public class ProjectSettingsService {
  private final Project myProject;

  public ProjectSettingsService(Project project) {
    myProject = project;
  }

  public static ProjectSettingsService getInstance(Project project) {
    return project.getService(ProjectSettingsService.class);
  }

  public void openProjectSettings() {
    System.out.println("[SETTINGS] Project settings of " + myProject.getName());
  }

  public void openModuleSettings(Module module) {
    System.out.println("[SETTINGS] Module settings of " + module.getName());
  }
}
