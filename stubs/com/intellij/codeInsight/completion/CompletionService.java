// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionService.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.testFramework.LightVirtualFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs completion: every contributor registered for the language at the caret adds its items, each for its prefix
 * (the identifier before the caret, or a reference's text up to the caret), and the host's catch-all contributor last
 * adds the variants of the references there; the items come out by priority, then in the order they were added.
 */
public class CompletionService {
  private static final LanguageExtension<CompletionContributor> CONTRIBUTORS = new LanguageExtension<>("com.intellij.completion.contributor");

  public static CompletionService getCompletionService() {
    return ApplicationManager.getApplication().getService(CompletionService.class);
  }

  /** The items, in the order shown, each with the matcher that took it: its prefix is the text the item replaces. */
  public Map<LookupElement, PrefixMatcher> performCompletion(CompletionParameters parameters) {
    Map<LookupElement, PrefixMatcher> items = new LinkedHashMap<>();
    String prefix = CompletionData.findPrefixStatic(parameters.getPosition(), parameters.getOffset());
    CompletionResultSet result = CompletionResultSet.collecting(prefix, items);
    for (CompletionContributor contributor : CONTRIBUTORS.allForLanguage(parameters.getPosition().getLanguage())) {
      if (result.isStopped()) break;
      contributor.fillCompletionVariants(parameters, result);
    }
    if (!result.isStopped()) new LegacyCompletionContributor().fillCompletionVariants(parameters, result);
    List<LookupElement> sorted = new ArrayList<>(items.keySet());
    // Only priority, then grouping, order the list here. The host also ranks items by prefix
    // match, usage statistics and its other weighers.
    sorted.sort(Comparator.comparingDouble((LookupElement item) -> -PrioritizedLookupElement.getPriority(item))
                  .thenComparingInt(item -> -PrioritizedLookupElement.getGrouping(item)));
    Map<LookupElement, PrefixMatcher> ordered = new LinkedHashMap<>();
    for (LookupElement item : sorted) ordered.put(item, items.get(item));
    return ordered;
  }

  /**
   * Completion at the caret, as a person asks for it, in the language at the caret (a template's code has its own): that
   * language's contributors may choose the dummy identifier, which is put at the caret into a copy of the file made
   * through its view provider; the element there, in the copy's tree of that language, is the position they complete.
   */
  public Map<LookupElement, PrefixMatcher> performCompletion(PsiFile file, int offset, Editor editor) {
    FileViewProvider provider = file.getViewProvider();
    Language language = languageAt(provider, offset);
    PsiFile original = provider.getPsi(language) != null ? provider.getPsi(language) : file;
    OffsetMap offsets = new OffsetMap();
    offsets.addOffset(CompletionInitializationContext.START_OFFSET, offset);
    offsets.addOffset(CompletionInitializationContext.SELECTION_END_OFFSET, offset);
    offsets.addOffset(CompletionInitializationContext.IDENTIFIER_END_OFFSET, offset);
    CompletionInitializationContext context = new CompletionInitializationContext(editor, original, CompletionType.BASIC, 1, offsets);
    for (CompletionContributor contributor : CONTRIBUTORS.allForLanguage(language)) contributor.beforeCompletion(context);
    String text = file.getText();
    FileViewProvider copy = provider.createCopy(new LightVirtualFile(file.getName(), file.getFileType(),
                                                                     text.substring(0, offset) + context.getDummyIdentifier() + text.substring(offset)));
    for (Language each : provider.getLanguages()) {
      if (copy.getPsi(each) instanceof PsiFileImpl impl && provider.getPsi(each) != null) impl.setOriginalFile(provider.getPsi(each));
    }
    PsiFile copyFile = copy.getPsi(original.getLanguage());
    CompletionParameters parameters = new CompletionParameters(copyFile.findElementAt(offset), original, CompletionType.BASIC, offset, 1, editor);
    parameters.setOriginalPosition(original.findElementAt(offset));
    return performCompletion(parameters);
  }

  /**
   * The language of the smallest leaf just before the offset (what is typed there) among the trees of the view, leaving
   * out the leaves that stand for code of another language; a tie goes to the later tree, not the base one.
   */
  private static Language languageAt(FileViewProvider provider, int offset) {
    PsiElement smallest = null;
    for (PsiFile root : provider.getAllFiles()) {
      PsiElement leaf = root.findElementAt(offset > 0 ? offset - 1 : offset);
      if (leaf == null || leaf instanceof OuterLanguageElement) continue;
      if (smallest == null || leaf.getTextLength() <= smallest.getTextLength()) smallest = leaf;
    }
    return smallest == null ? provider.getBaseLanguage() : PsiUtilCore.findLanguageFromElement(smallest);
  }
}
