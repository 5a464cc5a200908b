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

  /**
   * Completion at the caret, as a person asks for it: the contributors may choose the dummy identifier, which is
   * put at the caret into a copy of the file; the element there is the position the contributors complete.
   */
  public List<LookupElement> performCompletion(com.intellij.psi.PsiFile file, int offset, com.intellij.openapi.editor.Editor editor) {
    OffsetMap offsets = new OffsetMap();
    offsets.addOffset(CompletionInitializationContext.START_OFFSET, offset);
    offsets.addOffset(CompletionInitializationContext.SELECTION_END_OFFSET, offset);
    offsets.addOffset(CompletionInitializationContext.IDENTIFIER_END_OFFSET, offset);
    CompletionInitializationContext context = new CompletionInitializationContext(editor, file, CompletionType.BASIC, 1, offsets);
    for (CompletionContributor contributor : CONTRIBUTORS.allForLanguage(file.getLanguage())) contributor.beforeCompletion(context);
    String text = file.getText();
    com.intellij.psi.PsiFile copy = com.intellij.psi.PsiFileFactory.getInstance(file.getProject())
      .createFileFromText(file.getName(), file.getLanguage(), text.substring(0, offset) + context.getDummyIdentifier() + text.substring(offset));
    if (copy instanceof com.intellij.psi.impl.source.PsiFileImpl impl) impl.setOriginalFile(file);
    CompletionParameters parameters = new CompletionParameters(copy.findElementAt(offset), file, CompletionType.BASIC, offset, 1, editor);
    parameters.setOriginalPosition(file.findElementAt(offset));
    return performCompletion(parameters);
  }
}
