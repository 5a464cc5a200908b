/*
 * Extends reference searches to i18n translation keys by searching for the key text as a word. The
 * element's provider must accept it as a translation element and return a non-empty key. A word
 * search is then registered on the search optimizer, with a Ruby result processor built around the
 * element to check each hit.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyRequestResultProcessor;

public final class I18nKeyReferenceSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {

  public I18nKeyReferenceSearch() {
    // Passing true makes the base class run processQuery inside a read action, which the PSI
    // access below needs.
    super(true);
  }

  @Override
  public void processQuery(@NotNull final ReferencesSearch.SearchParameters queryParameters,
                           @NotNull final Processor<? super PsiReference> consumer) {
    final PsiElement element = queryParameters.getElementToSearch();
    final I18nProvider provider = I18nProvider.forElement(element);
    if (!provider.isTranslationElement(element)) return;

    final String name = provider.getKeyText(element);
    // A null or empty key yields no search, since there would be no word to look for.
    if (StringUtil.isEmpty(name)) return;

    final SearchScope searchScope = queryParameters.getEffectiveSearchScope();
    // The two contexts are combined with bitwise OR, so a word found inside a string literal or in
    // plain code is passed on, while comments are not included.
    final short occurrences = UsageSearchContext.IN_STRINGS | UsageSearchContext.IN_CODE;
    final RubyRequestResultProcessor processor = new RubyRequestResultProcessor(element);
    // The true argument makes the match case sensitive, and the request is registered with the
    // optimizer rather than run here.
    queryParameters.getOptimizer().searchWord(name, searchScope, occurrences, true, element, processor);
  }
}
