/*
 * Answers all-overriding-methods searches for a Java class by finding the Ruby classes that extend
 * or include it. Each overridable Java method is then paired with the Ruby methods whose names map
 * to its Java name. Inheritors come from a directly created JRubyClassInheritorsSearcher. Each
 * pair is (Java base method, Ruby method wrapped with the inheritor as its containing class), and
 * a false from the consumer ends the whole search.
 */
package org.jetbrains.plugins.ruby.jruby.search;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.searches.AllOverridingMethodsSearch;
import com.intellij.psi.search.searches.DirectClassInheritorsSearch;
import com.intellij.psi.util.PsiUtil;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.intellij.util.containers.MultiMap;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.JRubyNameConventions;
import org.jetbrains.plugins.ruby.jruby.psi.RubyPsiClassWrapper;
import org.jetbrains.plugins.ruby.jruby.psi.RubyPsiMethodWrapper;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;

public class JRubyAllOverridingMethodsSearcher
        implements QueryExecutor<Pair<PsiMethod, PsiMethod>, AllOverridingMethodsSearch.SearchParameters> {

    @Override
    public boolean execute(@NotNull AllOverridingMethodsSearch.SearchParameters queryParameters,
                           @NotNull Processor<? super Pair<PsiMethod, PsiMethod>> consumer) {
        final PsiClass psiClass = queryParameters.getPsiClass();

        DirectClassInheritorsSearch.SearchParameters classParams =
                new DirectClassInheritorsSearch.SearchParameters(psiClass, queryParameters.getScope());

        // Overridable methods of the class, including inherited ones, grouped by name; overloads
        // share one key.
        MultiMap<String, PsiMethod> methods = new MultiMap<>();
        for (PsiMethod method : psiClass.getAllMethods()) {
            if (PsiUtil.canBeOverridden(method)) {
                methods.putValue(method.getName(), method);
            }
        }

        return new JRubyClassInheritorsSearcher().execute(classParams, inheritor -> {
            // The inheritors searcher reports only RubyPsiClassWrapper instances, so this cast
            // holds for its results.
            final RubyPsiClassWrapper wrapper = (RubyPsiClassWrapper) inheritor;
            final RMethodHolder superClass = (RMethodHolder) wrapper.getRClass();

            final List<RMethod> superClassMethods = superClass.getMethods_2();
            for (RMethod superClassMethod : superClassMethods) {
                // One Ruby name can map to several Java names. A Java name with no entry gives an
                // empty collection from the MultiMap, so it adds no pairs.
                for (String overriddenName : JRubyNameConventions.getJavaNames(superClassMethod.getName())) {
                    for (PsiMethod baseMethod : methods.get(overriddenName)) {
                        if (!consumer.process(new Pair<>(baseMethod, new RubyPsiMethodWrapper(superClassMethod, inheritor)))) {
                            // Returning false here also makes the inheritors search stop and
                            // return false.
                            return false;
                        }
                    }
                }
            }

            return true;
        });
    }
}
