// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionService.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.application.ApplicationManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Runs completion: every contributor registered for the language at the caret adds its items for
 * the prefix before the caret; the items come out by priority, then in the order they were added.
 */
public class CompletionService {
  private static final LanguageExtension<CompletionContributor> CONTRIBUTORS = new LanguageExtension<>("com.intellij.completion.contributor");

  public static CompletionService getCompletionService() {
    return ApplicationManager.getApplication().getService(CompletionService.class);
  }

  public List<LookupElement> performCompletion(CompletionParameters parameters) {
    List<LookupElement> items = new ArrayList<>();
    String prefix = CompletionData.findPrefixStatic(parameters.getPosition(), parameters.getOffset());
    CompletionResultSet result = CompletionResultSet.collecting(prefix, items);
    for (CompletionContributor contributor : CONTRIBUTORS.allForLanguage(parameters.getPosition().getLanguage())) {
      if (result.isStopped()) break;
      contributor.fillCompletionVariants(parameters, result);
    }
    items.sort(Comparator.comparingDouble((LookupElement item) -> -PrioritizedLookupElement.getPriority(item))
                 .thenComparingInt(item -> -PrioritizedLookupElement.getGrouping(item)));
    return items;
  }
}
