// Stand-in for the host platform's com.intellij.psi.search.searches.ReferencesSearch.
package com.intellij.psi.search.searches;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.RequestResultProcessor;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;
import standin.Host;
import standin.PluginXml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the references to an element: the registered searchers ("referencesSearch") run first, then
 * the word searches they asked for and the search for the element's name, whose occurrences give the
 * references that resolve to the element.
 */
public final class ReferencesSearch {
  private ReferencesSearch() {
  }

  /** What to search: the element and where. */
  public static class SearchParameters {
    private final PsiElement myElementToSearch;
    private final SearchScope myScope;
    private final boolean myIgnoreAccessScope;
    private final SearchRequestCollector myOptimizer;

    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope, SearchRequestCollector optimizer) {
      myElementToSearch = elementToSearch;
      myScope = scope;
      myIgnoreAccessScope = ignoreAccessScope;
      myOptimizer = optimizer != null ? optimizer : new SearchRequestCollector();
    }

    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope) {
      this(elementToSearch, scope, ignoreAccessScope, null);
    }

    public PsiElement getElementToSearch() {
      return myElementToSearch;
    }

    /** The user's scope within the element's use scope. */
    public SearchScope getEffectiveSearchScope() {
      if (myIgnoreAccessScope) return myScope;
      // Asks the element for its use scope directly, not through PsiSearchHelper.getUseScope as
      // the platform's SearchParameters does, so extensions the platform applies there to widen
      // the use scope have no effect in this stub.
      SearchScope useScope = myElementToSearch.getUseScope();
      return useScope == null ? myScope : myScope.intersectWith(useScope);
    }

    public SearchRequestCollector getOptimizer() {
      return myOptimizer;
    }

    public Project getProject() {
      return myElementToSearch.getProject();
    }
  }

  public static Query<PsiReference> search(PsiElement element) {
    return search(element, GlobalSearchScope.allScope(element.getProject()), false);
  }

  public static Query<PsiReference> search(PsiElement element, SearchScope searchScope) {
    return search(element, searchScope, false);
  }

  public static Query<PsiReference> search(PsiElement element, SearchScope searchScope, boolean ignoreAccessScope) {
    return search(new SearchParameters(element, searchScope, ignoreAccessScope));
  }

  public static Query<PsiReference> search(SearchParameters parameters) {
    return new ResultQuery(parameters);
  }

  /** Runs the search, giving each reference found once to the processor; false when it stopped the search. */
  @SuppressWarnings("unchecked")
  static boolean run(SearchParameters parameters, Processor<? super PsiReference> processor) {
    // references are told apart by their file and range: those of one name in two files may be equal
    Set<List<Object>> seen = new HashSet<>();
    Processor<PsiReference> once = reference -> !seen.add(Arrays.asList(reference.getElement().getContainingFile(), reference.getAbsoluteRange()))
                                                || processor.process(reference);
    try {
      Host host = Host.get();
      for (PluginXml.Entry entry : host.entries("com.intellij.referencesSearch")) {
        QueryExecutor<PsiReference, SearchParameters> executor = (QueryExecutor<PsiReference, SearchParameters>)host.instance(entry);
        if (!executor.execute(parameters, once)) return false;
      }
    }
    catch (IllegalStateException ignored) {
    }
    PsiElement target = parameters.getElementToSearch();
    PsiSearchHelper helper = PsiSearchHelper.getInstance(parameters.getProject());
    for (SearchRequestCollector.WordRequest request : parameters.getOptimizer().takeRequests()) {
      RequestResultProcessor resultProcessor = request.processor;
      PsiElement requestTarget = request.target != null ? request.target : target;
      boolean go = helper.processElementsWithWord((element, offset) -> resultProcessor != null
                                                                       ? resultProcessor.processTextOccurrence(element, offset, once)
                                                                       : processReferencesAt(element, offset, requestTarget, once),
                                                  request.scope, request.word, request.searchContext, request.caseSensitive);
      if (!go) return false;
    }
    String name = target instanceof PsiNamedElement named ? named.getName() : null;
    if (name == null || name.isEmpty()) return true;
    return helper.processElementsWithWord((element, offset) -> processReferencesAt(element, offset, target, once),
                                          parameters.getEffectiveSearchScope(), name, UsageSearchContext.ANY,
                                          target.getLanguage().isCaseSensitive());
  }

  private static boolean processReferencesAt(PsiElement element, int offset, PsiElement target, Processor<PsiReference> processor) {
    for (PsiReference reference : element.getReferences()) {
      TextRange range = reference.getRangeInElement();
      if (range.getStartOffset() <= offset && offset <= range.getEndOffset() && reference.isReferenceTo(target)) {
        if (!processor.process(reference)) return false;
      }
    }
    return true;
  }

  private static final class ResultQuery implements Query<PsiReference> {
    private final SearchParameters myParameters;

    ResultQuery(SearchParameters parameters) {
      myParameters = parameters;
    }

    @Override
    public Collection<PsiReference> findAll() {
      List<PsiReference> result = new ArrayList<>();
      forEach(reference -> {
        result.add(reference);
        return true;
      });
      return result;
    }

    @Override
    public PsiReference findFirst() {
      PsiReference[] first = new PsiReference[1];
      forEach(reference -> {
        first[0] = reference;
        return false;
      });
      return first[0];
    }

    @Override
    public boolean forEach(Processor<? super PsiReference> consumer) {
      return run(myParameters, consumer);
    }

    @Override
    public Iterator<PsiReference> iterator() {
      return findAll().iterator();
    }
  }
}
