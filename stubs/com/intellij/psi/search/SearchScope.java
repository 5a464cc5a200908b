// Stand-in for the host platform's com.intellij.psi.search.SearchScope.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

/** Where a search looks: a set of files (global) or a set of elements (local). */
public abstract class SearchScope {
  public String getDisplayName() {
    return getClass().getSimpleName();
  }

  public abstract SearchScope intersectWith(SearchScope scope);

  public abstract SearchScope union(SearchScope scope);

  public abstract boolean contains(VirtualFile file);
}
