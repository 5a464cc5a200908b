/*
 * Resolves a Ruby class to its Rails controller name and hands that name to the shared
 * double-extension search, which reports references to the class itself.
 */
package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class RailsControllerNameReferenceSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {
  @Override
  public boolean execute(@NotNull final ReferencesSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiReference> consumer) {
    final PsiElement elementToSearch = queryParameters.getElementToSearch();
    if (!(elementToSearch instanceof RClass)) {
      return true;
    }

    // Wrapped in an explicit read action because a plain QueryExecutor is not run inside one. A
    // class that is not a controller yields null, which the shared helper treats as nothing to
    // search.
    final String namePattern = ReadAction.compute(() -> {
      final RailsController controller = RailsController.fromClass((RClass)elementToSearch);
      return controller != null ? controller.getName() : null;
    });
    // Passing false keeps comments out of the searched contexts; the helper's boolean is returned
    // so the framework can stop when the consumer asks.
    return RailsDoubleExtFileReferenceSearch.searchReferencesFor(
      namePattern,
      elementToSearch,
      queryParameters,
      consumer,
      false
    );
  }
}
