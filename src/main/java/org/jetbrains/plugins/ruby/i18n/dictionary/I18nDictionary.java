/*
 * Read-only view of a module's locale data: all keys, locales and entries, plus lookups by key,
 * key prefix or locale. Lookup arguments may be null, while results are annotated as never null.
 * The static helpers find the dictionary through an element's module and return null when there is
 * no module.
 */
package org.jetbrains.plugins.ruby.i18n.dictionary;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;

public interface I18nDictionary {

  @NotNull
  Collection<String> getAllKeys();

  @NotNull
  Collection<String> getAllLocales();

  @NotNull
  Collection<LocaleEntry> getAllLocaleEntries();

  @NotNull
  Collection<String> getLocalesByKey(@Nullable String key);

  @NotNull
  Collection<LocaleEntry> getLocaleEntriesByKey(@Nullable String key);

  @NotNull
  Collection<LocaleEntry> getLocaleEntriesByKeyPrefix(@Nullable String keyPrefix);

  @NotNull
  Collection<LocaleEntry> getLocaleEntriesByLocale(@Nullable String locale);

  @Nullable
  static I18nDictionary forElement(@NotNull PsiElement element) {
    // An element that belongs to no module yields null.
    return forModule(ModuleUtilCore.findModuleForPsiElement(element));
  }

  @Nullable
  static I18nDictionary forModule(@Nullable Module module) {
    // A null module gives null; otherwise the result of I18nProvider.getDictionary is returned.
    return ObjectUtils.doIfNotNull(module, I18nProvider::getDictionary);
  }
}
