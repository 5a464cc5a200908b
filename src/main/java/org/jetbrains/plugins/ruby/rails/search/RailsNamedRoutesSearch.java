/*
 * For a method call that declares a named route, searches Ruby files for the route helper names
 * built from that route. It asks the module's route parser for every named route and keeps those
 * whose declaration is this exact call. For each such route it queues two case-sensitive word
 * searches, one with "_url" and one with "_path" appended. All queued searches share one Ruby
 * result processor bound to the call and run through the request optimizer.
 */
package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.routes.RouteParser;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyRequestResultProcessor;

/**
 * Searches for references of named routes
 */
public final class RailsNamedRoutesSearch extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  /**
   * Passing true makes the base class run processQuery under a read action.
   */
  public RailsNamedRoutesSearch() {
    super(true);
  }

  @Override
  public void processQuery(@NotNull final ReferencesSearch.SearchParameters queryParameters, @NotNull final Processor<? super PsiReference> consumer) {
    final PsiElement element = queryParameters.getElementToSearch();
    if (!(element instanceof RCall)) {
      return;
    }

    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) {
      return;
    }

    // only calls declared in the app's routes files can define named routes
    if (isInRoutesFile(element, module)) {
      return;
    }

    // find all usages by name
    final SearchScope searchScope = RubyPsiUtil.restrictScopeToRubyFiles(queryParameters.getEffectiveSearchScope());
    final short searchForAccessorContext = UsageSearchContext.IN_CODE | UsageSearchContext.IN_STRINGS;
    // One processor instance is reused for every queued word, since all of them target the same
    // element.
    final RubyRequestResultProcessor processor = new RubyRequestResultProcessor(element);
    final RouteParser parser = RouteParser.getInstance(module);
    for (final String route : parser.getNamedRoutes()) {
      final PsiElement decl = parser.getDeclaration(route);
      // Identity comparison: a route counts only when its recorded declaration is this very PSI
      // element, not merely an equal one.
      if (decl != element) {
        continue;
      }
      queryParameters
        .getOptimizer()
        .searchWord(
          route + "_url",
          searchScope,
          searchForAccessorContext,
          true,
          element,
          processor
        );
      queryParameters
        .getOptimizer()
        .searchWord(
          route + "_path",
          searchScope,
          searchForAccessorContext,
          true,
          element,
          processor
        );
    }
  }

  // true when there is no Rails app or the element lies outside its routes files
  private static boolean isInRoutesFile(@NotNull final PsiElement element, @NotNull final Module module) {
    final RailsApp app = RailsApp.fromModule(module);
    // The short-circuit || returns true for a missing app before the containing file is consulted.
    return app == null ||
           !app.getRoutesFiles().contains(element.getContainingFile().getVirtualFile());
  }
}
