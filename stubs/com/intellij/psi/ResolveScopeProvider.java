// Stand-in for the host platform's com.intellij.psi.ResolveScopeProvider.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

/** Gives the scope in which names in a file resolve ("resolveScopeProvider"); null: no opinion. */
public abstract class ResolveScopeProvider {
  public abstract GlobalSearchScope getResolveScope(VirtualFile file, Project project);
}
