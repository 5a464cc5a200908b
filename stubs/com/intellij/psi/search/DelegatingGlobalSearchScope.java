// Stand-in for the host platform's com.intellij.psi.search.DelegatingGlobalSearchScope.
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

/** A scope that answers as another one does, unless told otherwise. */
public class DelegatingGlobalSearchScope extends GlobalSearchScope {
  protected final GlobalSearchScope myBaseScope;

  public DelegatingGlobalSearchScope(GlobalSearchScope baseScope) {
    super(baseScope.getProject());
    myBaseScope = baseScope;
  }

  @Override
  public boolean contains(VirtualFile file) {
    return myBaseScope.contains(file);
  }

  @Override
  public boolean isSearchInModuleContent(Module module) {
    return myBaseScope.isSearchInModuleContent(module);
  }

  @Override
  public boolean isSearchInLibraries() {
    return myBaseScope.isSearchInLibraries();
  }

  @Override
  public String getDisplayName() {
    return myBaseScope.getDisplayName();
  }
}
