/*
 * Plugs translation keys into the IDE's safe-delete refactoring. handlesElement claims an element
 * when the provider chosen by I18nProvider.forElement reports it as a translation element. Usages
 * are then found by the platform's generic search, and getAdditionalElementsToDelete widens the
 * deletion to the same key's records in the locale entries of the module's dictionary. Before
 * removal, prepareForDeletion hands the element to the provider's own safe-delete support. The
 * comment and text-occurrence search flags are read from and written to the IDE-wide
 * RefactoringSettings, so a change here persists beyond a single refactoring.
 */
package org.jetbrains.plugins.ruby.i18n.refactoring.safeDelete;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringSettings;
import com.intellij.refactoring.safeDelete.NonCodeUsageSearchInfo;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessor;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessorDelegateBase;
import com.intellij.usageView.UsageInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;

public final class RubyI18nSafeDeleteProcessor extends SafeDeleteProcessorDelegateBase {
  @Override
  public @NotNull Collection<? extends PsiElement> getElementsToSearch(@NotNull PsiElement element, @Nullable Module module, @NotNull Collection<PsiElement> allElementsToDelete) {
    // Only the element itself is searched; records of the same key in other locales are added as
    // extra deletions in getAdditionalElementsToDelete instead of being searched here.
    return Collections.singleton(element);
  }

  @Override
  public boolean handlesElement(PsiElement element) {
    return I18nProvider.forElement(element).isTranslationElement(element);
  }

  @Override
  public @NotNull NonCodeUsageSearchInfo findUsages(@NotNull PsiElement element, final PsiElement @NotNull [] allElementsToDelete, @NotNull List<UsageInfo> result) {
    // Generic reference search fills result; afterwards, non-code usages that lie inside any
    // element of allElementsToDelete are filtered out by the default inside-deleted condition.
    SafeDeleteProcessor.findGenericElementUsages(element, result, allElementsToDelete);
    return new NonCodeUsageSearchInfo(SafeDeleteProcessor.getDefaultInsideDeletedCondition(allElementsToDelete), element);
  }

  @Override
  public @Nullable Collection<String> findConflicts(@NotNull PsiElement element, final PsiElement @NotNull [] allElementsToDelete) {
    // Returning null reports no conflicts, so the deletion is never blocked on
    // translation-specific grounds.
    return null;
  }

  @Override
  public UsageInfo @NotNull [] preprocessUsages(Project project, UsageInfo @NotNull [] usages) {
    // Usages pass through unchanged; no filtering or dialog happens at this step.
    return usages;
  }

  @Override
  public void prepareForDeletion(PsiElement element) {
    // The provider decides which tidy-up applies, such as YamlI18nSafeDeleteSupport or the no-op
    // NULL_SUPPORT.
    I18nProvider.forElement(element).createSafeDeleteSupport().prepareForDeletion(element);
  }

  @Override
  public @NotNull Collection<PsiElement> getAdditionalElementsToDelete(@NotNull PsiElement element, @NotNull Collection<PsiElement> allElementsToDelete, boolean askUser) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    // An element outside any module has no dictionary to consult, so nothing extra is deleted.
    if (module == null) {
      return Collections.emptyList();
    }

    final I18nDictionary dictionary = I18nProvider.getDictionary(module);
    final String key = I18nProvider.forElement(element).getFullKey(element);
    // For key a.b held by en and de entries, each entry's record for a.b is mapped to its
    // navigation element. Entries lacking the record yield null and are dropped, and targets
    // already in allElementsToDelete are skipped so none is listed twice. askUser is not
    // consulted.
    return dictionary.getLocaleEntriesByKey(key).stream()
      .map((LocaleEntry localeEntry) -> localeEntry.getRecord(key))
      .filter(Objects::nonNull)
      .map(record -> record.getNavigationElement())
      .filter(target -> !allElementsToDelete.contains(target))
      .collect(Collectors.toList());
  }

  @Override
  public boolean isToSearchInComments(PsiElement element) {
    // Comment search follows the IDE-wide safe-delete setting rather than a per-element choice.
    return RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_COMMENTS;
  }

  @Override
  public void setToSearchInComments(PsiElement element, boolean enabled) {
    RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_COMMENTS = enabled;
  }

  @Override
  public boolean isToSearchForTextOccurrences(PsiElement element) {
    // Text-occurrence search is tied to the SAFE_DELETE_SEARCH_IN_NON_JAVA setting.
    return RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_NON_JAVA;
  }

  @Override
  public void setToSearchForTextOccurrences(PsiElement element, boolean enabled) {
    RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_NON_JAVA = enabled;
  }
}
