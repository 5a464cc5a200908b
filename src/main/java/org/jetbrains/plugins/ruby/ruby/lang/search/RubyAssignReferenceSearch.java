/*
 * Finds references to a Ruby element whose name ends in '=' by running a word search for the name
 * without that '='. The search covers code occurrences in Ruby files within the effective scope.
 * Each text hit goes to a RubyRequestResultProcessor tied to the searched element, which decides
 * what counts as a reference.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.RequestResultProcessor;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public final class RubyAssignReferenceSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {

  public RubyAssignReferenceSearch() {
    // Passing true to the base class makes processQuery run inside a read action.
    super(true);
  }

  @Override
  public void processQuery(@NotNull final ReferencesSearch.SearchParameters params, @NotNull Processor<? super PsiReference> consumer) {
    final PsiElement element = params.getElementToSearch();
    if (!(element instanceof RPsiElement) || !(element instanceof PsiNamedElement)) return;
    final String name = ((PsiNamedElement)element).getName();
    // Stops on a null or empty name, on a name without a trailing '=', and on the bare name '=',
    // which would leave an empty word; e.g. 'value=' passes and the word searched is 'value'.
    if (StringUtil.isEmpty(name) || !name.endsWith("=") || name.length() == 1) return;

    // search for the setter name without its trailing '='
    final String name2Search = name.substring(0, name.length() - 1);
    final SearchScope searchScope = RubyPsiUtil.restrictScopeToRubyFiles(params.getEffectiveSearchScope());

    final RequestResultProcessor processor = new RubyRequestResultProcessor(element);
    // IN_CODE limits matches to code, and the true flag makes the word match case-sensitive.
    params.getOptimizer().searchWord(name2Search, searchScope, (short)(UsageSearchContext.IN_CODE), true, element, processor);
  }
}
