/*
 * Finds references to a Ruby initialize method by searching for the word new, since objects are
 * built through new rather than by calling initialize directly. It registers a word request on the
 * search optimizer and leaves the filtering of hits to RubyInitializeRequestResultProcessor.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.RequestResultProcessor;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public final class RubyInitializeSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {

  public RubyInitializeSearch() {
    // Passing true makes processQuery run inside a read action.
    super(true);
  }

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters params, @NotNull Processor<? super PsiReference> consumer) {
    final PsiElement element = params.getElementToSearch();
    // Other elements, and methods with any other name, are left to other searchers.
    if (!(element instanceof RMethod)) return;
    final RMethod method = (RMethod)element;
    if (!"initialize".equals(method.getName())) return;

    // Only Ruby files within the effective scope are scanned.
    final SearchScope searchScope = RubyPsiUtil.restrictScopeToRubyFiles(params.getEffectiveSearchScope());
    final RequestResultProcessor processor = new RubyInitializeRequestResultProcessor(element);
    // The request is queued on the optimizer, so the word search runs later together with the
    // other requests rather than here.
    params.getOptimizer().searchWord("new", searchScope, UsageSearchContext.IN_CODE, true, element, processor);
  }
}
