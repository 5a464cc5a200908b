// Stand-in for the host platform's com.intellij.psi.search.searches.DirectClassInheritorsSearch (Java PSI).
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiClass;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

/** Finds the direct inheritors of a Java class through the registered searchers ("directClassInheritorsSearch"). */
public final class DirectClassInheritorsSearch extends ExtensibleQueryFactory<PsiClass, DirectClassInheritorsSearch.SearchParameters> {
  public static final DirectClassInheritorsSearch INSTANCE = new DirectClassInheritorsSearch();

  private DirectClassInheritorsSearch() {
    super("com.intellij");
  }

  /** The class and where to look. */
  public static class SearchParameters {
    private final PsiClass myClass;
    private final SearchScope myScope;

    public SearchParameters(PsiClass aClass, SearchScope scope) {
      myClass = aClass;
      myScope = scope;
    }

    public PsiClass getClassToProcess() {
      return myClass;
    }

    public SearchScope getScope() {
      return myScope;
    }
  }

  public static Query<PsiClass> search(PsiClass aClass, SearchScope scope) {
    return INSTANCE.createQuery(new SearchParameters(aClass, scope));
  }
}
