// Stand-in for the host platform's com.intellij.openapi.project.ProjectManager.
package com.intellij.openapi.project;

import standin.Host;
import standin.HostProject;

/** The stand-in host has one open project and a default (template) project. */
public class ProjectManager {
  private static final ProjectManager ourInstance = new ProjectManager();
  private Project myDefaultProject;

  public static ProjectManager getInstance() {
    return ourInstance;
  }

  public synchronized Project getDefaultProject() {
    if (myDefaultProject == null) myDefaultProject = HostProject.createDefault();
    return myDefaultProject;
  }

  public Project[] getOpenProjects() {
    try {
      return new Project[]{Host.get().project};
    }
    catch (IllegalStateException e) {
      return new Project[0];
    }
  }
}
