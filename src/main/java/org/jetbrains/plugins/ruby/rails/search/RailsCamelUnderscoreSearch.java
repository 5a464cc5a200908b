/*
 * Finds Ruby-file occurrences of a container's short name written in the other naming style: a
 * camel-case name is also looked up in underscored form, and an underscored name in camel case.
 * The executor runs inside a read action and derives the alternate spelling. It then queues a
 * case-sensitive word search on the request's optimizer. Hits found there pass through a Ruby
 * result processor bound to the element, not through the consumer argument.
 */
package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyRequestResultProcessor;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public final class RailsCamelUnderscoreSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {

  /**
   * Passing true makes the base class run processQuery under a read action.
   */
  public RailsCamelUnderscoreSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull final ReferencesSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiReference> consumer) {
    final PsiElement element = queryParameters.getElementToSearch();
    if (!(element instanceof RContainer)) {
      return;
    }

    // determine name of element
    final RContainer elementToSearch = (RContainer)element;
    // Only the last segment of the fully qualified name is used, so a nested container is matched
    // by its own name alone.
    final String name = elementToSearch.getFQN().getShortName();
    if (StringUtil.isEmpty(name)) {
      return;
    }

    // create (un)derscored name of element
    String name2search = null;
    // A name in neither style leaves name2search null, and nothing is searched.
    if (NamingConventions.isInCamelCase(name)) {
      name2search = NamingConventions.toUnderscoreCase(name);
    } else if (NamingConventions.isInUnderscoredCase(name)) {
      name2search = NamingConventions.toCamelCase(name);
    }

    // find all usages by name
    if ((name2search != null) && (!name.equals(name2search))) {
      final SearchScope searchScope = RubyPsiUtil.restrictScopeToRubyFiles(queryParameters.getEffectiveSearchScope());
      final short searchForAccessorContext = UsageSearchContext.IN_CODE | UsageSearchContext.IN_STRINGS;
      queryParameters
        .getOptimizer()
        .searchWord(
          name2search,
          searchScope,
          searchForAccessorContext,
          true,
          elementToSearch,
          new RubyRequestResultProcessor(element)
        );
    }
  }
}
