/*
 * Looks up references to a Ruby file, or a Sprockets-supported file, by a name that the view
 * conventions derive from its path. The search is exposed as a static helper, which the controller
 * search also uses. The helper scans every occurrence of the word in the effective scope and asks
 * each element's references whether they cover the hit offset and resolve to the target. Matches
 * are forwarded to the consumer, and a false answer from the consumer stops the scan and becomes
 * the helper's result.
 */
package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ReferenceRange;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsUtil;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class RailsDoubleExtFileReferenceSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {
  @Override
  public boolean execute(@NotNull final ReferencesSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiReference> consumer) {
    final PsiElement elementToSearch = queryParameters.getElementToSearch();
    // getContainingFile on a file returns that same file, so this tests the file itself.
    final boolean isSprocketReferenceable = elementToSearch instanceof PsiFile &&
                                            SprocketsUtil.isSprocketsSupportedFile(elementToSearch.getContainingFile());

    if (!(elementToSearch instanceof RFile) &&
        !isSprocketReferenceable) {
      // Returning true tells the query framework to carry on with other executors.
      return true;
    }

    final PsiFile fileToSearch = (PsiFile)elementToSearch;
    final String namePattern = ReadAction.compute(() -> {
      final VirtualFile vFile = fileToSearch.getVirtualFile();
      return vFile != null ? ViewsConventions.getActionMethodNameByView(vFile) : null;
    });

    return searchReferencesFor(
      namePattern,
      elementToSearch,
      queryParameters,
      consumer,
      isSprocketReferenceable
    );
  }

  /**
   * Returns true when nothing is searched or the scan completes, and false once the consumer asks
   * to stop. A null or empty name returns true at once.
   */
  public static boolean searchReferencesFor(@Nullable final String name2search,
                                            final PsiElement elementToSearch,
                                            final ReferencesSearch.SearchParameters queryParameters,
                                            final Processor<? super PsiReference> consumer,
                                            final boolean sprocketReferenceable) {
    if (StringUtil.isEmpty(name2search)) {
      return true;
    }

    // The scope is read under a read action for the same reason as the name lookups: this executor
    // is not wrapped in one.
    final SearchScope searchScope = ReadAction.compute(() -> queryParameters.getEffectiveSearchScope());
    final boolean ignoreInjectedPsi = searchScope instanceof LocalSearchScope && ((LocalSearchScope)searchScope).isIgnoreInjectedPsi();
    TextOccurenceProcessor processor = (element, offsetInElement) -> {
      // When a local scope excludes injected code, language injection hosts are skipped and the
      // scan goes on.
      if (ignoreInjectedPsi && element instanceof PsiLanguageInjectionHost) return true;
      final PsiReference[] refs = element.getReferences();
      for (PsiReference ref : refs) {
        if (ReferenceRange.containsOffsetInElement(ref, offsetInElement) && ref.isReferenceTo(elementToSearch)) {
          // At most one reference per element is reported: the first that covers the offset and
          // resolves to the target. The consumer's answer then decides whether the scan continues.
          return consumer.process(ref);
        }
      }
      return true;
    };


    short searchForAccessorContext = UsageSearchContext.IN_STRINGS | UsageSearchContext.IN_CODE;
    if (sprocketReferenceable) {
      // Sprockets-supported files may also be named inside comments, so comments are searched too.
      searchForAccessorContext |= UsageSearchContext.IN_COMMENTS;
    }
    final PsiSearchHelper searchHelper = PsiSearchHelper.getInstance(elementToSearch.getProject());
    // Case sensitivity follows the target element's language. notNullize only satisfies the
    // non-null parameter, since null and empty names have already returned.
    return searchHelper.processElementsWithWord(processor, searchScope,
                                                StringUtil.notNullize(name2search), searchForAccessorContext,
                                                elementToSearch.getLanguage().isCaseSensitive());
  }
}
