/*
 * Finds Ruby methods that override a Java method by listing the direct Ruby inheritors of that
 * method's class and matching each Ruby method's Java-style names against the queried name. The
 * containing class is read inside a read action, and then JRubyClassInheritorsSearcher runs a
 * direct-inheritor query over the same scope. Its callback checks every method held by each
 * inheritor and hands matches to the consumer as PSI method wrappers; a false from the consumer
 * stops the whole search.
 */
package org.jetbrains.plugins.ruby.jruby.search;

import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.DirectClassInheritorsSearch;
import com.intellij.psi.search.searches.OverridingMethodsSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.JRubyNameConventions;
import org.jetbrains.plugins.ruby.jruby.psi.RubyPsiClassWrapper;
import org.jetbrains.plugins.ruby.jruby.psi.RubyPsiMethodWrapper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;

public class JRubyOverridingMethodsSearcher implements QueryExecutor<PsiMethod, OverridingMethodsSearch.SearchParameters> {
  @Override
  public boolean execute(@NotNull OverridingMethodsSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiMethod> consumer) {
    final PsiClass psiClass =ReadAction.compute(() -> queryParameters.getMethod().getContainingClass());
    final SearchScope scope = queryParameters.getScope();

    DirectClassInheritorsSearch.SearchParameters params = new DirectClassInheritorsSearch.SearchParameters(psiClass, scope);
    // The inheritor searcher's return value is returned unchanged, so a false from the callback
    // below ends both searches.
    return new JRubyClassInheritorsSearcher().execute(params, given -> {
      PsiClass psiClass1 = given;
      // The casts assume every class handed in by the inheritor searcher is a RubyPsiClassWrapper
      // whose Ruby class is an RMethodHolder; anything else throws ClassCastException.
      RMethodHolder rClass = (RMethodHolder)((RubyPsiClassWrapper)psiClass1).getRClass();
      final List<RMethod> methodList = rClass.getMethods_2();
      for (RMethod rMethod : methodList) {
        final String queryName = queryParameters.getMethod().getName();
        // One Ruby name can map to several Java names, and each one that equals the queried name
        // produces its own wrapper for the same Ruby method.
        for (String name : JRubyNameConventions.getJavaNames(rMethod.getName())) {
          if (name != null && name.equals(queryName)) {
            // A false from the consumer is passed back so the inheritor searcher stops visiting
            // further classes.
            if (!consumer.process(new RubyPsiMethodWrapper(rMethod, psiClass1))) {
              return false;
            }
          }
        }
      }
      return true;
    });
  }
}
