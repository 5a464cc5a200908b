// Stand-in for the host platform's com.intellij.psi.search.searches.MethodReferencesSearch (Java PSI).
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

/** Finds the references to a Java method through the registered searchers ("methodReferencesSearch"). */
public final class MethodReferencesSearch extends ExtensibleQueryFactory<PsiReference, MethodReferencesSearch.SearchParameters> {
  public static final MethodReferencesSearch INSTANCE = new MethodReferencesSearch();

  private MethodReferencesSearch() {
    super("com.intellij");
  }

  /** The method, where to look, and the word searches the searchers ask for. */
  public static class SearchParameters {
    private final PsiMethod myMethod;
    private final SearchScope myScope;
    private final boolean myStrictSignatureSearch;
    private final SearchRequestCollector myOptimizer = new SearchRequestCollector();

    public SearchParameters(PsiMethod method, SearchScope scope, boolean strictSignatureSearch) {
      myMethod = method;
      myScope = scope;
      myStrictSignatureSearch = strictSignatureSearch;
    }

    public PsiMethod getMethod() {
      return myMethod;
    }

    /**
     * Gives the scope as is; the platform narrows it to the method's use scope.
     */
    public SearchScope getEffectiveSearchScope() {
      return myScope;
    }

    public SearchRequestCollector getOptimizer() {
      return myOptimizer;
    }
  }

  public static Query<PsiReference> search(PsiMethod method, SearchScope scope, boolean strictSignatureSearch) {
    return INSTANCE.createQuery(new SearchParameters(method, scope, strictSignatureSearch));
  }
}
