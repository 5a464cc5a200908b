/*
 * Extends reference search on a Rails controller class to string literals that use its underscored
 * name. It resolves the controller and name under a read action and limits the scope to Ruby
 * files. It then asks the search helper for occurrences of that name in string literals. Each
 * occurrence goes to RailsControllerOccurenceProcessor, which reports view-path matches to the
 * caller's processor.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RailsControllerSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {

  @Override
  public boolean execute(@NotNull final ReferencesSearch.SearchParameters params,
                         @NotNull final Processor<? super PsiReference> psiReferenceProcessor) {
    final PsiElement element = params.getElementToSearch();

    // A true result lets the search continue with nothing added for elements that are not classes.
    if (!(element instanceof RClass)) return true;

    final RClass clazz = (RClass)element;
    
    // The model lookups read PSI, so they run inside a read action.
    final Pair<RailsController, String> controllerAndName = ReadAction.compute(() -> {
      final RailsController controller = RailsController.fromClass(clazz);
      // The application controller is skipped. An empty underscored name is rejected because it
      // cannot serve as a search word.
      if (controller != null && !controller.isApplicationController()) {
        final String name = NamingConventions.toUnderscoreCase(controller.getName());
        if (!name.isEmpty()) {
          return Pair.create(controller, name);
        }
      }
      return null;
    });

    // A null pair means no usable controller, so the search adds nothing.
    if (controllerAndName == null) return true;
    
    // Computing the scope also reads PSI and gets its own read action.
    final SearchScope searchScope = ReadAction.compute(() -> RubyPsiUtil.restrictScopeToRubyFiles(params.getEffectiveSearchScope()));

    // The processor gets the same underscored name used as the search word, so its "name/" prefix
    // test lines up with the word the helper found.
    final RailsControllerOccurenceProcessor processor = new RailsControllerOccurenceProcessor(controllerAndName.getFirst(),
                                                                                              controllerAndName.getSecond(),
                                                                                              psiReferenceProcessor);

    // search context 4: occurrences inside string literals
    return PsiSearchHelper.getInstance(element.getProject())
                                  .processElementsWithWord(
                                    processor,
                                    searchScope,
                                    controllerAndName.getSecond(),
                                    (short)4,
                                    true);
  }
}
