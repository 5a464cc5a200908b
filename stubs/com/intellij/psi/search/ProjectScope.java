// Stand-in for the host platform's com.intellij.psi.search.ProjectScope.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

/** The usual scopes of a project. */
public final class ProjectScope {
  private ProjectScope() {
  }

  public static GlobalSearchScope getAllScope(Project project) {
    return GlobalSearchScope.allScope(project);
  }

  public static GlobalSearchScope getProjectScope(Project project) {
    return GlobalSearchScope.projectScope(project);
  }

  public static GlobalSearchScope getContentScope(Project project) {
    return GlobalSearchScope.projectScope(project);
  }

  /** The files outside the project's folder: gems, the SDK's libraries. */
  public static GlobalSearchScope getLibrariesScope(Project project) {
    return new GlobalSearchScope.Filter(project, "Libraries", f -> !GlobalSearchScope.isUnder(f, project.getBasePath()), true);
  }
}
