// Stand-in for the host platform's com.intellij.psi.search.ProjectAndLibrariesScope.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** The project's files and its libraries: every file the stand-in host knows. */
public class ProjectAndLibrariesScope extends GlobalSearchScope {
  public ProjectAndLibrariesScope(Project project) {
    super(project);
  }

  @Override
  public boolean contains(VirtualFile file) {
    return true;
  }

  @Override
  public String getDisplayName() {
    return "Project and Libraries";
  }
}
