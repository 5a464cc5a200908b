// Stand-in for the host platform's com.intellij.psi.search.searches.OverridingMethodsSearch (Java PSI).
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

/** Finds the methods that override a Java method through the registered searchers ("overridingMethodsSearch"). */
public final class OverridingMethodsSearch extends ExtensibleQueryFactory<PsiMethod, OverridingMethodsSearch.SearchParameters> {
  public static final OverridingMethodsSearch INSTANCE = new OverridingMethodsSearch();

  private OverridingMethodsSearch() {
    super("com.intellij");
  }

  /** The method and where to look. */
  public static class SearchParameters {
    private final PsiMethod myMethod;
    private final SearchScope myScope;
    /**
     * No getter reads this here; the platform exposes it as isCheckDeep().
     */
    private final boolean myCheckDeep;

    public SearchParameters(PsiMethod method, SearchScope scope, boolean checkDeep) {
      myMethod = method;
      myScope = scope;
      myCheckDeep = checkDeep;
    }

    public PsiMethod getMethod() {
      return myMethod;
    }

    public SearchScope getScope() {
      return myScope;
    }

  }

  public static Query<PsiMethod> search(PsiMethod method, SearchScope scope, boolean checkDeep) {
    return INSTANCE.createQuery(new SearchParameters(method, scope, checkDeep));
  }
}
