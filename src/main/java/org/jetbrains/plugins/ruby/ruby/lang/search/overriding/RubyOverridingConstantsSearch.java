/*
 * Finds constants that override a given Ruby constant. search wraps the constant in
 * SearchParameters and builds a duplicate-free query on the singleton. The single executor,
 * registered in code when the class initializes, looks up the overriding constants and feeds them
 * to the consumer.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search.overriding;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public final class RubyOverridingConstantsSearch extends QueryFactory<RConstant, RubyOverridingConstantsSearch.SearchParameters> {
  /**
   * Must be declared before the static block: static initializers run in source order, so this
   * field is set before registerExecutor is called on it.
   */
  public static final RubyOverridingConstantsSearch INSTANCE = new RubyOverridingConstantsSearch();

  private RubyOverridingConstantsSearch() {
  }

  @NotNull
  public static Query<RConstant> search(@NotNull RConstant constant) {
    return INSTANCE.createUniqueResultsQuery(new SearchParameters(constant));
  }

  public static final class SearchParameters {
    @NotNull private final RConstant myConstant;

    private SearchParameters(@NotNull RConstant constant) {
      myConstant = constant;
    }

    @NotNull
    public RConstant getConstant() {
      return myConstant;
    }
  }

  static {
    // Registered once, when the class is first initialized, so every query built from INSTANCE
    // uses this executor.
    INSTANCE.registerExecutor(new MyExecutor());
  }

  private static final class MyExecutor extends QueryExecutorBase<RConstant, SearchParameters> {

    @Override
    public void processQuery(@NotNull SearchParameters queryParameters, @NotNull Processor<? super RConstant> consumer) {
      // Stops feeding constants as soon as the consumer returns false.
      ContainerUtil.process(RubyOverrideImplementUtil.getOverridingElements(queryParameters.getConstant()), consumer);
    }
  }

}
