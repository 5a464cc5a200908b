// Stand-in for the host platform's com.intellij.psi.search.DelegatingGlobalSearchScope.
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

/** A scope that answers as another one does, unless told otherwise. */
public class DelegatingGlobalSearchScope extends GlobalSearchScope {
  protected final GlobalSearchScope myBaseScope;

  private final java.util.List<Object> myEquality;

  public DelegatingGlobalSearchScope(GlobalSearchScope baseScope, Object... equality) {
    super(baseScope.getProject());
    myBaseScope = baseScope;
    myEquality = java.util.Arrays.asList(equality);
  }

  /** Scopes of the same class over equal base scopes and with equal keys are equal. */
  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && myBaseScope.equals(((DelegatingGlobalSearchScope)o).myBaseScope) &&
           myEquality.equals(((DelegatingGlobalSearchScope)o).myEquality);
  }

  @Override
  public int hashCode() {
    return myBaseScope.hashCode() * 31 + myEquality.hashCode();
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
