// Stand-in for the host platform's com.intellij.openapi.roots.ModuleRootEvent.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

import java.util.EventObject;

public class ModuleRootEvent extends EventObject {
  /**
   * Nothing here reads this flag, unlike the platform, which returns it from
   * isCausedByFileTypesChange.
   */
  private final boolean myFileTypes;

  public ModuleRootEvent(Project project, boolean fileTypes) {
    super(project);
    myFileTypes = fileTypes;
  }

  public Project getProject() {
    return (Project)getSource();
  }
}
