/*
 * Supports renaming a translation key so that the same key changes in every locale entry of the
 * module. canProcessElement limits this processor to translation elements, and rename starts from
 * the element's navigation element. findExistingNameConflicts reports records that already hold
 * the renamed full key. prepareRenaming adds the matching record from each locale entry to the
 * rename set. Both lookups need the element to belong to a module and do nothing without one.
 */
package org.jetbrains.plugins.ruby.i18n.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.util.containers.MultiMap;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;

public class I18nKeyRenameProcessor extends RenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    return I18nProvider.forElement(element).isTranslationElement(element);
  }

  @Nullable
  @Override
  public PsiElement substituteElementToRename(@NotNull final PsiElement element, @Nullable Editor editor) {
    return super.substituteElementToRename(element.getNavigationElement(), editor);
  }

  @Override
  public void findExistingNameConflicts(@NotNull final PsiElement element,
                                        @NotNull final String newName,
                                        @NotNull MultiMap<PsiElement, String> conflicts) {
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) return;

    // Conflicts are checked on the full dotted key, so only its last segment is replaced; renaming
    // "errors.blank" to "empty" looks for "errors.empty" in every locale entry.
    final String key = getRenamedFullKey(getFullKey(element), newName);
    I18nProvider.getAllLocaleEntries(module).stream()
      .map(localeEntry -> localeEntry.getRecord(key))
      .filter(Objects::nonNull)
      .forEach(record -> conflicts.put(record,
                                       Collections.singletonList(RBundle.message("refactoring.rename.rails.i18n.conflict.duplicate.property.key",
                                                                                 key))));
  }

  @Override
  public void prepareRenaming(@NotNull PsiElement element, @NotNull String newName, @NotNull Map<PsiElement, String> allRenames) {
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) return;

    // The unrenamed full key is used, so the record for the same key in each locale receives the
    // same new short name.
    String key = getFullKey(element);
    I18nProvider.getAllLocaleEntries(module).stream()
      .map(localeEntry -> localeEntry.getRecord(key))
      .filter(Objects::nonNull)
      .map(localeEntry -> localeEntry.getNavigationElement())
      .forEach(record -> allRenames.put(record, newName));
  }

  @NotNull
  private static String getFullKey(@NotNull PsiElement element) {
    // A missing full key becomes a non-null string, so callers can always pass it on as a lookup
    // key.
    return StringUtil.notNullize(I18nProvider.forElement(element).getFullKey(element));
  }

  @NotNull
  private static String getRenamedFullKey(@NotNull String fullKey, @NotNull String newName) {
    // Only the text after the last dot is swapped: "errors.blank" with "empty" gives
    // "errors.empty", and a key without a dot such as "title" is replaced whole by the new name.
    int index = fullKey.lastIndexOf(".");
    if (index >= 0) {
      return fullKey.substring(0, index + 1) + newName;
    }
    return newName;
  }
}
