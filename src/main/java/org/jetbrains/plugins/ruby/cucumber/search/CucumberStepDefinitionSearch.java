/*
 * Searches for references to Ruby step definitions. When a search targets a Ruby element that
 * belongs to a step call, it reads the step's pattern from the call's first argument. It then
 * hands that pattern to the shared Cucumber code, which looks for Gherkin steps it matches. Each
 * match is reported through a result processor built from the step call.
 */
package org.jetbrains.plugins.ruby.cucumber.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyRequestResultProcessor;

public class CucumberStepDefinitionSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  public CucumberStepDefinitionSearch() {
    // Passing true asks the base class to run processQuery inside a read action, which the PSI
    // reads below need.
    super(true);
  }

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters params, @NotNull Processor<? super PsiReference> consumer) {
    final PsiElement element = params.getElementToSearch();
    if (!(element instanceof RPsiElement)) {
      return;
    }

    // Elements outside a step definition call yield null here and give no results.
    final RCall call = CucumberUtil.getStepCall(element);
    if (call == null) {
      return;
    }

    final String regexp = getRegexpFromStepDefinition(call);
    // Both a null pattern and an empty one end the search, so an empty pattern never reaches the
    // Gherkin matcher.
    if (StringUtil.isEmpty(regexp)) {
      return;
    }

    org.jetbrains.plugins.cucumber.CucumberUtil.findPossibleGherkinElementUsages(element, regexp, params, new RubyRequestResultProcessor(call));
  }

  private static String getRegexpFromStepDefinition(@NotNull final RCall call) {
    // A call with fewer than two children has no argument list to read a pattern from.
    if (call.getChildren().length < 2) {
      return null;
    }

    // The second child is taken as the argument container and its first child as the pattern. A
    // regexp literal and a plain string are both accepted.
    final RPsiElement regexpContainer = (RPsiElement) call.getChildren()[1];
    if (regexpContainer.getChildren().length == 0) {
      return null;
    }

    final RPsiElement expression = (RPsiElement) regexpContainer.getChildren()[0];
    if (!(expression instanceof RRegexpLiteral) && !(expression instanceof RBaseStringImpl)) {
      return null;
    }

    // getContent gives the literal's text, which is then passed on as the pattern.
    return ((RLiteral) expression).getContent();
  }
}
