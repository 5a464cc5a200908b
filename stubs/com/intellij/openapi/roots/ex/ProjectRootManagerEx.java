// Stand-in for the host platform's com.intellij.openapi.roots.ex.ProjectRootManagerEx.
package com.intellij.openapi.roots.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;

public class ProjectRootManagerEx extends ProjectRootManager {
  public ProjectRootManagerEx(Project project) {
    super(project);
  }

  public static ProjectRootManagerEx getInstanceEx(Project project) {
    return (ProjectRootManagerEx)getInstance(project);
  }

  /**
   * Ignores fileTypes, which the platform reports as a file-type change.
   */
  public void makeRootsChange(Runnable runnable, boolean fileTypes, boolean fireEvents) {
    if (fireEvents) makeRootsChange(runnable);
    else runnable.run();
  }

  public void mergeRootsChangesDuring(Runnable runnable) {
    makeRootsChange(runnable);
  }
}
