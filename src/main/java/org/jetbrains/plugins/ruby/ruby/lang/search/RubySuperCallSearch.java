/*
 * Finds the super calls that refer to a Ruby method. It searches code in the Ruby files of the
 * effective scope for the word super. Each hit must pass the shared shouldProcess check and must
 * be an RPseudoConstant. Only the references on that element that resolve to the searched method
 * are reported.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;

public final class RubySuperCallSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  public RubySuperCallSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters p, @NotNull Processor<? super PsiReference> consumer) {
    final PsiElement element = p.getElementToSearch();
    // Only method targets are handled, and any other element adds no results.
    if (!(element instanceof RMethod)) {
      return;
    }

    final SearchScope searchScope = RubyPsiUtil.restrictScopeToRubyFiles(p.getEffectiveSearchScope());

    final RequestResultProcessor processor = new MyRequestResultProcessor(element);
    // The keyword is searched rather than the method name, so every super in scope is a candidate,
    // and resolution decides which ones belong to this method.
    p.getOptimizer().searchWord("super", searchScope, UsageSearchContext.IN_CODE, true, element, processor);
  }

  private static final class MyRequestResultProcessor extends RubyRequestResultProcessor {
    private MyRequestResultProcessor(@NotNull PsiElement element) {
      super(element);
    }

    @Override
    public boolean processTextOccurrence(@NotNull PsiElement element, int offsetInElement, @NotNull Processor<? super PsiReference> consumer) {
      if (!shouldProcess(element)) {
        return true;
      }

      // Hits of any other element type are skipped, and the search continues.
      if (!(element instanceof RPseudoConstant)) {
        return true;
      }

      final PsiReference[] references = element.getReferences();
      for (final PsiReference reference : references) {
        // isReferenceTo decides whether this super targets the searched method. A false from the
        // consumer ends the search.
        if (reference.isReferenceTo(myElement) && !consumer.process(reference)) {
          return false;
        }
      }
      return true;
    }
  }
}
