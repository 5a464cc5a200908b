// Stand-in for the host platform's com.intellij.psi.search.searches.AllOverridingMethodsSearch (Java PSI).
package com.intellij.psi.search.searches;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

/** Finds every method of a class's inheritors that overrides one of its methods ("allOverridingMethodsSearch"). */
public final class AllOverridingMethodsSearch extends ExtensibleQueryFactory<Pair<PsiMethod, PsiMethod>, AllOverridingMethodsSearch.SearchParameters> {
  public static final AllOverridingMethodsSearch INSTANCE = new AllOverridingMethodsSearch();

  private AllOverridingMethodsSearch() {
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

    public PsiClass getPsiClass() {
      return myClass;
    }

    public SearchScope getScope() {
      return myScope;
    }
  }

  public static Query<Pair<PsiMethod, PsiMethod>> search(PsiClass aClass, SearchScope scope) {
    return INSTANCE.createQuery(new SearchParameters(aClass, scope));
  }
}
