// Stand-in for the host platform's com.intellij.openapi.roots.ProjectRootModificationTracker.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

public class ProjectRootModificationTracker {
  public static ModificationTracker getInstance(Project project) {
    return ProjectRootManager.getInstance(project);
  }
}
