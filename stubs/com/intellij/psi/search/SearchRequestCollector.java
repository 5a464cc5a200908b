// Stand-in for the host platform's com.intellij.psi.search.SearchRequestCollector.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.List;

/** Word searches that searchers ask for; the search runs them after the searchers. */
public class SearchRequestCollector {
  /** One word search and what turns its occurrences into results. */
  public static final class WordRequest {
    public final String word;
    public final SearchScope scope;
    public final short searchContext;
    public final boolean caseSensitive;
    public final PsiElement target;
    public final RequestResultProcessor processor;

    WordRequest(String word, SearchScope scope, short searchContext, boolean caseSensitive, PsiElement target, RequestResultProcessor processor) {
      this.word = word;
      this.scope = scope;
      this.searchContext = searchContext;
      this.caseSensitive = caseSensitive;
      this.target = target;
      this.processor = processor;
    }
  }

  private final List<WordRequest> myRequests = new ArrayList<>();

  public void searchWord(String word, SearchScope searchScope, short searchContext, boolean caseSensitive, PsiElement searchTarget,
                         RequestResultProcessor processor) {
    myRequests.add(new WordRequest(word, searchScope, searchContext, caseSensitive, searchTarget, processor));
  }

  public void searchWord(String word, SearchScope searchScope, short searchContext, boolean caseSensitive, PsiElement searchTarget) {
    // Stores no result processor, unlike the platform, which uses one that finds references to the
    // target; runRequests skips these and ReferencesSearch.run serves them.
    searchWord(word, searchScope, searchContext, caseSensitive, searchTarget, null);
  }

  public List<WordRequest> takeRequests() {
    List<WordRequest> requests = new ArrayList<>(myRequests);
    myRequests.clear();
    return requests;
  }

  /** Runs the requests that have a result processor, handing the references they find to the consumer; false when it stopped. */
  public boolean runRequests(Project project, Processor<? super PsiReference> consumer) {
    PsiSearchHelper helper = PsiSearchHelper.getInstance(project);
    for (WordRequest request : takeRequests()) {
      if (request.processor == null) continue;
      boolean go = helper.processElementsWithWord((element, offset) -> request.processor.processTextOccurrence(element, offset, consumer),
                                                  request.scope, request.word, request.searchContext, request.caseSensitive);
      if (!go) return false;
    }
    return true;
  }
}
