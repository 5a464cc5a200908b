/*
 * Builds a module's i18n dictionary for IntelliJ's cached values, together with the objects whose
 * changes invalidate it. For each locale entry, it finds the entry's file and that file's
 * provider. It then collects each distinct provider's dictionary dependencies and adds the
 * module's RubyModuleSettings.
 */
package org.jetbrains.plugins.ruby.i18n.dictionary;

import com.intellij.openapi.module.Module;
import com.intellij.psi.util.CachedValueProvider;

import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.ruby.module.RubyModuleSettings;

public class I18nCachedDictionaryProvider implements CachedValueProvider<I18nDictionary> {
  private final Module myModule;

  public I18nCachedDictionaryProvider(@NotNull final Module module) {
    myModule = module;
  }

  @NotNull
  @Override
  public Result<I18nDictionary> compute() {
    final I18nDictionary dictionary = I18nProvider.createDictionary(myModule);
    // Because of distinct, each provider is asked once even when it serves many files, and the Set
    // drops duplicate dependency objects.
    final Set<Object> dependencies = dictionary.getAllLocaleEntries().stream()
        .map(LocaleEntry::getPsiFile)
        .map(I18nProvider::forElement)
        .distinct()
        .flatMap(provider -> provider.getDictionaryDependencies(myModule).stream())
        .collect(Collectors.toSet());
    // This is added even when there are no entries, so an empty dictionary is still recomputed
    // after the module settings change.
    dependencies.add(RubyModuleSettings.getInstance(myModule));
    return Result.create(dictionary, dependencies.toArray());
  }
}
