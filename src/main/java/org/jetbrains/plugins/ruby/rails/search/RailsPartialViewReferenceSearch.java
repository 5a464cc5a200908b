/*
 * For a file recognised as a Rails partial view, searches Ruby files for the partial's name taken
 * from its file name. The name is the file name without its first character and without everything
 * from the first dot onward. A name with no dot after that first character yields no search. The
 * word is queued on the request optimizer as a case-sensitive search in code and strings, with a
 * Ruby result processor for the file.
 */
package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsPartialView;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyRequestResultProcessor;

public final class RailsPartialViewReferenceSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {

  /**
   * Passing true makes the base class run processQuery under a read action.
   */
  public RailsPartialViewReferenceSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull final ReferencesSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiReference> consumer) {
    final PsiElement element = queryParameters.getElementToSearch();
    if (!(element instanceof PsiFile && (RailsPartialView.fromFile((PsiFile)element) != null))){
      return;
    }

    // determine name of element
    String name = ((PsiFile)element).getName();
    if (StringUtil.isEmpty(name)) {
      return;
    }

    // Drops the first character: for example "_form.html.erb" becomes "form.html.erb" here and
    // "form" after the cut below.
    name = name.substring(1);
    final int index = name.indexOf('.');
    // A one-character file name leaves an empty string here, which also has no dot and so exits.
    if (index == -1) {
      return;
    }
    name = name.substring(0, index);

    // find all usages by name
    final SearchScope searchScope = RubyPsiUtil.restrictScopeToRubyFiles(queryParameters.getEffectiveSearchScope());
    // Comments are not searched, only code and string literals.
    final short searchForAccessorContext = UsageSearchContext.IN_CODE | UsageSearchContext.IN_STRINGS;
    queryParameters
      .getOptimizer()
      .searchWord(
        name,
        searchScope,
        searchForAccessorContext,
        true,
        element,
        new RubyRequestResultProcessor(element)
      );
  }
}
