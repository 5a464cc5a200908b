/*
 * Extends method-reference searches for a Java method into Ruby code. For each Ruby spelling of
 * the method's name, it asks the search optimizer to scan Ruby files for that word. Each word hit
 * is handed to a RubyRequestResultProcessor created for the method.
 */
package org.jetbrains.plugins.ruby.jruby.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.MethodReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.JRubyNameConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyRequestResultProcessor;

public class JRubyNamesReferenceSearcher extends QueryExecutorBase<PsiReference, MethodReferencesSearch.SearchParameters> {
    public JRubyNamesReferenceSearcher() {
        // Passing true makes QueryExecutorBase run processQuery inside a read action.
        super(true);
    }

    @Override
    public void processQuery(@NotNull MethodReferencesSearch.SearchParameters params,
                             @NotNull Processor<? super PsiReference> psiReferenceProcessor) {
        final PsiMethod method = params.getMethod();
        final String sourceName = method.getName();
        for (String name : JRubyNameConventions.getRubyNames(sourceName)) {
            // A Ruby name ending in "=", for example "foo=", is searched as "foo"; a name that is
            // only "=" becomes empty and is skipped.
            name = StringUtil.trimEnd(name, "=");
            if (name.isEmpty()) continue;
            final RubyRequestResultProcessor requestResultProcessor = new RubyRequestResultProcessor(method);
            final SearchScope scope = RubyPsiUtil.restrictScopeToRubyFiles(params.getEffectiveSearchScope());
            // This only registers a case-sensitive, in-code word request on the optimizer; the
            // actual scan runs later, restricted to Ruby files.
            params.getOptimizer().searchWord(name, scope, UsageSearchContext.IN_CODE, true, method, requestResultProcessor);
        }
    }
}
