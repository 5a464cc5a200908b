/*
 * Supplies the overriding definitions of a Ruby method, class or constant, all computed inside one
 * read action. Methods and constants delegate to their overriding searches and stream hits
 * straight to the consumer. Classes get their overriding containers collected up front by
 * RubyOverrideImplementUtil. Any other element yields nothing and reports true.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriding.RubyOverridingConstantsSearch;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriding.RubyOverridingMethodsSearch;

public class RubyDefinitionsSearch implements QueryExecutor<PsiElement, PsiElement> {

  @Override
  public boolean execute(@NotNull final PsiElement queryParameters, @NotNull final Processor<? super PsiElement> consumer) {
    return ReadAction.compute(() -> {
        if (queryParameters instanceof RMethod) {
          final Query<PsiElement> query = RubyOverridingMethodsSearch.search((RMethod)queryParameters);
          // forEach returns false once the consumer asks to stop, and that becomes this executor's
          // result.
          return query.forEach(consumer);
        }
        else if (queryParameters instanceof RClass) {
          Collection<RContainer> elements = RubyOverrideImplementUtil.getOverridingElements((RClass)queryParameters);
          for (final RContainer element : elements) {
            // The result of process is ignored, so every container is still delivered after the
            // consumer declines, and this branch always reports true.
            consumer.process(element);
          }
        }
        else if (queryParameters instanceof RConstant) {
          final Query<RConstant> query = RubyOverridingConstantsSearch.search((RConstant)queryParameters);
          return query.forEach(consumer);
        }

        return true;
    });
  }
}
