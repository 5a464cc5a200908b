/*
 * Finds the usages of a numbered block parameter for the references search. A fake definition is
 * first unwrapped to the element it stands for, and then the parameter's own text is searched as a
 * word in code within that element's use scope. Each text hit goes through
 * MyRequestResultProcessor, which reports a hit only when it is a numbered parameter with the same
 * scope holder as the target, so a parameter of the same name in another block is dropped.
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
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RNumberedParameterFakeDefinition;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RNumberedParameterReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;

/**
 * See {@link org.jetbrains.plugins.ruby.ruby.codeInsight.references.RNumberedParameterReference}
 */
public class RubyNumberedParameterReferenceSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
    RubyNumberedParameterReferenceSearch() {
        // Passing true makes processQuery run inside a read action.
        super(true);
    }

    @Override
    public void processQuery(@NotNull final ReferencesSearch.SearchParameters p, @NotNull final Processor<? super PsiReference> consumer) {
        PsiElement element = p.getElementToSearch();
        if (element instanceof RNumberedParameterFakeDefinition) {
            // Unwrapping here means the search target and the later scope-holder comparison both
            // use the real parameter element, not the fake definition.
            element = ((RNumberedParameterFakeDefinition) element).getElement();
        }

        // Any other element adds no results here and is left to the other searchers.
        if (!(element instanceof RNumberedParameter)) {
            return;
        }

        final SearchScope searchScope = element.getUseScope();
        final short searchContext = UsageSearchContext.IN_CODE;
        final RequestResultProcessor processor = new MyRequestResultProcessor(element);
        final String name = element.getText();
        // This queues a case-sensitive word search on the optimizer rather than running it now,
        // and hits arrive later through the processor.
        p.getOptimizer().searchWord(name, searchScope, searchContext, true, element, processor);
    }

    /**
     * The request which passes down only numbered parameters
     * which use same scope holder as our target.
     */
    private static class MyRequestResultProcessor extends RequestResultProcessor {
        @NotNull
        private final PsiElement myTarget;

        MyRequestResultProcessor(@NotNull PsiElement target) {
            super(target);
            myTarget = target;
        }

        @Override
        public boolean processTextOccurrence(@NotNull PsiElement element, int offsetInElement,
                                             @NotNull Processor<? super PsiReference> consumer) {
            // A hit that is not a numbered parameter is skipped, and returning true keeps the
            // search going.
            if (!(element instanceof RNumberedParameter)) {
                return true;
            }
            final PsiElement one = RNumberedParameterReference.getScopeHolder(myTarget);
            final PsiElement two = RNumberedParameterReference.getScopeHolder(element);
            // A hit in a different scope holder returns true, so it is skipped and the search
            // continues. A hit in the same holder hands its reference to the consumer, whose false
            // stops the search. For example, with _1 used in two separate blocks, only the one in
            // the target's block is reported.
            return one != two || consumer.process(element.getReference());
        }
    }
}
