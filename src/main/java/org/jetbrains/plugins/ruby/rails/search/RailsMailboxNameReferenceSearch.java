/*
 * For a class recognised as a Rails mailbox, searches Ruby files for a name derived from the class
 * name: any trailing "Mailbox" is removed and the rest is converted to underscore case. The word
 * is queued on the request optimizer as a case-sensitive search in code and strings. Hits are
 * handled by a Ruby result processor for the class.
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
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsMailbox;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyRequestResultProcessor;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public final class RailsMailboxNameReferenceSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  /**
   * Passing true makes the base class run processQuery under a read action.
   */
  public RailsMailboxNameReferenceSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull final ReferencesSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiReference> consumer) {
    final PsiElement element = queryParameters.getElementToSearch();
    if (!(element instanceof RClass)) {
      return;
    }

    final RClass mailboxClass = (RClass)element;
    if (!RailsMailbox.isMailbox(mailboxClass)) {
      return;
    }

    // Null when the class has no name, and empty when nothing is left after trimming and
    // conversion. Either case ends the search.
    final String name = computeName((RClass)element);
    if (StringUtil.isEmpty(name)) {
      return;
    }

    // find all usages by name
    final SearchScope searchScope = RubyPsiUtil.restrictScopeToRubyFiles(queryParameters.getEffectiveSearchScope());
    // Only code and string literals are searched; comments are left out.
    final short searchForAccessorContext = UsageSearchContext.IN_CODE | UsageSearchContext.IN_STRINGS;
    queryParameters
      .getOptimizer()
      .searchWord(
        name,
        searchScope,
        searchForAccessorContext,
        true,
        mailboxClass,
        new RubyRequestResultProcessor(element)
      );
  }

  @Nullable
  private static String computeName(final RClass mailboxClass) {
    final String clsName = mailboxClass.getName();
    // trimEnd drops the suffix only when present, so "RepliesMailbox" becomes "Replies" before the
    // underscore conversion, while a class without the suffix keeps its whole name.
    return clsName != null ? NamingConventions.toUnderscoreCase(StringUtil.trimEnd(clsName, "Mailbox")) : null;
  }
}
