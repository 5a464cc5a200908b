// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ProjectStructureConfigurable.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel;

/** The project structure settings: here, the SDKs being edited. */
public class ProjectStructureConfigurable {
  private final Project myProject;
  private final ProjectSdksModel mySdksModel = new ProjectSdksModel();

  public ProjectStructureConfigurable(Project project) {
    myProject = project;
  }

  public static ProjectStructureConfigurable getInstance(Project project) {
    return project.getService(ProjectStructureConfigurable.class);
  }

  public ProjectSdksModel getProjectJdksModel() {
    return mySdksModel;
  }

  public Project getProject() {
    return myProject;
  }
}
