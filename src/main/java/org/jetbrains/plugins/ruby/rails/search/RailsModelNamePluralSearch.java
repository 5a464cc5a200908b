/*
 * For a Ruby class backed by a Rails model, searches Ruby files for the plural of the model name
 * as produced by the module's inflector service. Each step depends on the one before: the module
 * locates the inflector, the inflector must report itself available, and the model must resolve
 * from the class before its name is pluralized. The plural is queued on the request optimizer as a
 * case-sensitive word search in code and strings. Results go through a Ruby result processor for
 * the class.
 */
package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyRequestResultProcessor;

/**
 * Searches for plural form of model name
 */
public final class RailsModelNamePluralSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  /**
   * Passing true makes the base class run processQuery under a read action.
   */
  public RailsModelNamePluralSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull final ReferencesSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiReference> consumer) {
    final PsiElement element = queryParameters.getElementToSearch();
    if (!(element instanceof RClass)) {
      return;
    }

    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    // An element outside any module has no inflector service to ask, so the search stops here.
    if (module == null) {
      return;
    }

    final InflectorService serviceProvider = InflectorService.getInstance(module);
    // Without an available inflector no plural can be computed, so the search is skipped rather
    // than guessing a form.
    if (serviceProvider == null || !serviceProvider.isInflectorAvailable()) {
      return;
    }

    final RailsModel model = RailsModel.fromClass((RClass)element);
    if (model == null) {
      return;
    }

    final String name = serviceProvider.pluralize(model.getName());
    // An empty plural leaves no word to look for, so the search ends.
    if (StringUtil.isEmpty(name)) {
      return;
    }

    // find all usages by name
    final SearchScope searchScope = RubyPsiUtil.restrictScopeToRubyFiles(queryParameters.getEffectiveSearchScope());
    final short searchForAccessorContext = UsageSearchContext.IN_CODE | UsageSearchContext.IN_STRINGS;
    queryParameters
      .getOptimizer()
      .searchWord(
        name,
        searchScope,
        searchForAccessorContext,
        true,
        element,
        new RubyRequestResultProcessor(element)
      );
  }
}
