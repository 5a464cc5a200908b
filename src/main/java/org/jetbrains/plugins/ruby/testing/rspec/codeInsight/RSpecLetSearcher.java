/*
 * Finds references to a name defined by an RSpec let call by searching the effective scope for
 * that word as text in code and string literals, and hands the occurrences to a processor built
 * around the let call.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyRequestResultProcessor;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public final class RSpecLetSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  public RSpecLetSearcher() {
    // True makes the platform run processQuery inside a read action.
    super(true);
  }

  public void processQuery(@NotNull final ReferencesSearch.SearchParameters params,
                           @NotNull final Processor<? super PsiReference> consumer) {
    final PsiElement element = params.getElementToSearch();
    if (!(element instanceof RPsiElement)) {
      return;
    }
    final RCall call = RSpecUtil.findLetCall(element);
    if (call == null) {
      return;
    }
    // getOnlyItem gives null unless the let data holds exactly one item, so zero or several names
    // end the search at the empty check.
    final String name = ContainerUtil.getOnlyItem(call.getData(RSpecCallTypeProvider.LET_CALL));
    if (StringUtil.isEmpty(name)) {
      return;
    }

    final SearchScope searchScope = params.getEffectiveSearchScope();
    final short searchContext = UsageSearchContext.IN_CODE | UsageSearchContext.IN_STRINGS;
    final RubyRequestResultProcessor processor = new RubyRequestResultProcessor(call);
    // The true argument asks for a case-sensitive match of name within that scope.
    params.getOptimizer().searchWord(name, searchScope, searchContext, true, call, processor);
  }
}
