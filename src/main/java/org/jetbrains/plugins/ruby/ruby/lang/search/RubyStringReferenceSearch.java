/*
 * Finds string literals whose content is exactly a Ruby element's name. The name is searched as a
 * word inside strings, limited to the Ruby files of the effective scope. A hit counts only when it
 * is a string literal with exactly that content, and it then goes through the common
 * RubyRequestResultProcessor checks and reference matching.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public final class RubyStringReferenceSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {

  public RubyStringReferenceSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull final ReferencesSearch.SearchParameters p, @NotNull final Processor<? super PsiReference> consumer) {
    final PsiElement element = p.getElementToSearch();

    if (!(element instanceof RPsiElement)) {
      return;
    }

    final String name = ((RPsiElement)element).getName();
    // A null or empty name leaves nothing to search, so no results are added.
    if (StringUtil.isEmpty(name)) return;

    // The effective scope is narrowed to Ruby files before the search is queued.
    final SearchScope searchScope = RubyPsiUtil.restrictScopeToRubyFiles(p.getEffectiveSearchScope());

    p.getOptimizer().searchWord(name, searchScope, UsageSearchContext.IN_STRINGS, true, element, new RubyRequestResultProcessor(element) {
      @Override
      public boolean processTextOccurrence(@NotNull final PsiElement element,
                                           final int offsetInElement,
                                           @NotNull final Processor<? super PsiReference> consumer) {
        // The whole content must equal the name. A string such as "call foo" is skipped for the
        // name foo, and returning true lets the search continue.
        if (element instanceof RStringLiteral && name.equals(((RStringLiteral)element).getContent())) {
          return super.processTextOccurrence(element, offsetInElement, consumer);
        }
        return true;
      }
    });
  }
}
