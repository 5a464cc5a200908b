/*
 * Declares the query entry point for finding the methods a Ruby method overrides or refines;
 * results come as PSI elements. Callers go through the static search methods, which wrap the
 * method and the nearest flag in SearchParameters and build a duplicate-free query on the shared
 * singleton. Executors are contributed through extensions in the "org.jetbrains.plugins.ruby"
 * namespace, not registered here.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search.overriden;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.searches.ExtensibleQueryFactory;
import com.intellij.util.Query;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * Search for super and up level methods
 */
public class RubySuperMethodsSearch extends ExtensibleQueryFactory<PsiElement, RubySuperMethodsSearch.SearchParameters> {

  /**
   * Shared singleton that both search overloads build their queries from.
   */
  public static final RubySuperMethodsSearch INSTANCE = new RubySuperMethodsSearch();

  /**
   * Immutable query input; the private constructor means only the search methods create it.
   */
  public static class SearchParameters {
    private final RMethod myDerivedMethod;
    private final boolean myIsNearest;

    private SearchParameters(final RMethod derivedMethod, final boolean isNearest) {
      myDerivedMethod = derivedMethod;
      myIsNearest = isNearest;
    }

    public RMethod getDerivedMethod() {
      return myDerivedMethod;
    }

    public boolean isNearest() {
      return myIsNearest;
    }
  }

  private RubySuperMethodsSearch() {
    // Passes the namespace in which executors for this query are looked up as extensions.
    super("org.jetbrains.plugins.ruby");
  }

  /**
   * Same as search(derivedMethod, false): every super method found, not just the nearest.
   */
  public static Query<PsiElement> search(final RMethod derivedMethod) {
    return search(derivedMethod, false);
  }

  public static Query<PsiElement> search(final RMethod derivedMethod, final boolean isNearest) {
    final SearchParameters parameters = new SearchParameters(derivedMethod, isNearest);
    // The unique-results wrapper drops duplicates, so a super method reached twice is reported
    // once.
    return INSTANCE.createUniqueResultsQuery(parameters);
  }

}
