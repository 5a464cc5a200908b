// Stand-in for the host platform's com.intellij.psi.search.GlobalSearchScopesCore.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Scopes of folders and of the project's tests. */
public final class GlobalSearchScopesCore {
  private GlobalSearchScopesCore() {
  }

  public static GlobalSearchScope directoryScope(Project project, VirtualFile directory, boolean withSubdirectories) {
    String base = directory.getPath();
    return new GlobalSearchScope.Filter(project, directory.getName(), f -> {
      if (withSubdirectories) return GlobalSearchScope.isUnder(f, base);
      VirtualFile parent = f.getParent();
      return parent != null && parent.getPath().equals(base);
    }, true);
  }

  /** The project's test folders: "test", "spec" and "features" at the project's root. */
  public static GlobalSearchScope projectTestScope(Project project) {
    String base = project.getBasePath();
    return new GlobalSearchScope.Filter(project, "Project Test Files",
                                        f -> GlobalSearchScope.isUnder(f, base + "/test") || GlobalSearchScope.isUnder(f, base + "/spec") ||
                                             GlobalSearchScope.isUnder(f, base + "/features"), false);
  }
}
