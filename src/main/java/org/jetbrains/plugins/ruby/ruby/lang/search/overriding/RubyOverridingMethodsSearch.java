/*
 * Finds methods that override a given Ruby method, as PSI elements. search wraps the method and a
 * nearest flag in SearchParameters and builds a duplicate-free query on a private singleton. The
 * executor registered in the static block reads the flag and asks the override utility for either
 * the nearest overriding elements or all of them, then passes them to the consumer.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search.overriding;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public final class RubyOverridingMethodsSearch extends QueryFactory<PsiElement, RubyOverridingMethodsSearch.SearchParameters> {
  /**
   * Private, so queries can only be built through the static search methods.
   */
  private static final RubyOverridingMethodsSearch INSTANCE = new RubyOverridingMethodsSearch();

  private RubyOverridingMethodsSearch() {
  }

  @NotNull
  public static Query<PsiElement> search(@NotNull RMethod method) {
    // Defaults to every overriding method, not just the nearest ones.
    return search(method, false);
  }

  @NotNull
  public static Query<PsiElement> search(@NotNull RMethod method, boolean isNearest) {
    // Duplicates are dropped, so a method reported more than once is passed on only once.
    return INSTANCE.createUniqueResultsQuery(new SearchParameters(method, isNearest));
  }

  public static final class SearchParameters {
    @NotNull private final RMethod myMethod;
    private final boolean myIsNearest;

    private SearchParameters(@NotNull RMethod method, final boolean isNearest) {
      myMethod = method;
      myIsNearest = isNearest;
    }

    @NotNull
    public RMethod getMethod() {
      return myMethod;
    }

    public boolean isNearest() {
      return myIsNearest;
    }
  }

  static {
    // Runs after INSTANCE is assigned, since static initialization follows source order; placing
    // this block above the field would call registerExecutor on null.
    INSTANCE.registerExecutor(new MyExecutor());
  }

  private static final class MyExecutor extends QueryExecutorBase<PsiElement, SearchParameters> {

    @Override
    public void processQuery(@NotNull SearchParameters queryParameters, @NotNull Processor<? super PsiElement> consumer) {
      final RMethod method = queryParameters.getMethod();
      // The nearest flag picks which lookup runs: true asks for the nearest overriding elements
      // only, false for every overriding element.
      if (queryParameters.isNearest()) {
        ContainerUtil.process(RubyOverrideImplementUtil.getNearestOverridingElements(method), consumer);
      }
      else {
        // Iteration stops early if the consumer returns false.
        ContainerUtil.process(RubyOverrideImplementUtil.getOverridingElements(method), consumer);
      }
    }
  }
}
