/*
 * Answers i18n questions about Ruby-side code through a per-language provider and builds a
 * per-module dictionary of translation keys. `forElement` picks a provider for an element's
 * language. The static helpers build the dictionary in a fixed order: `getLocalesRoot` finds the
 * locale folders, `getAllLocaleFiles` turns each file under them into a `LocaleEntry` through that
 * file's own provider, and `createDictionary` indexes the entries by locale and by key.
 * `getDictionary` and `isLocaleFile` cache these results. The module's stored i18n folder list is
 * shared state: `getLocalesRoot` reads it and, when it is empty, fills it from detected folders.
 */
package org.jetbrains.plugins.ruby.i18n;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import com.intellij.openapi.vfs.newvfs.NewVirtualFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nCachedDictionaryProvider;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.findUsages.RubyI18nFindUsagesHandler;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.i18n.refactoring.safeDelete.RubyI18nSafeDeleteSupport;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.module.RubyModuleSettings;

public abstract class I18nProvider {
  /**
   * Fallback returned by `forElement` when no provider is registered for a language: it recognises
   * nothing, creates no locale entries and uses the no-op find-usages handler.
   */
  public static final I18nProvider NULL_PROVIDER = new I18nProvider() {
    @Nullable
    @Override
    public LocaleEntry createLocaleEntry(@NotNull PsiFile psiFile, @NotNull String localesRootPath) {
      return null;
    }

    @Override
    public boolean isTranslationElement(@NotNull PsiElement element) {
      return false;
    }

    @Override
    public @Nullable String getTranslation(@Nullable PsiElement element) {
      return null;
    }

    @Override
    public @Nullable String getKeyText(@Nullable PsiElement element) {
      return null;
    }

    @Override
    public @Nullable PsiElement getKeyElement(@Nullable PsiElement element) {
      return null;
    }

    @Override
    public @Nullable String getFullKey(@Nullable PsiElement element) {
      return null;
    }

    @NotNull
    @Override
    public FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element) {
      return FindUsagesHandler.NULL_HANDLER;
    }

    @Override
    public boolean canBeTranslationReferenceTarget(@NotNull PsiElement element) {
      return false;
    }
  };

  /**
   * Providers are looked up by language id, so each language's plugin supplies its own
   * implementation.
   */
  public static final LanguageExtension<I18nProvider> EXTENSION =
    new LanguageExtension<>("org.jetbrains.plugins.ruby.i18n.i18nProvider");

  private static final String LOCALES = "locales";
  private static final String I18N = "i18n";

  public @Nullable abstract LocaleEntry createLocaleEntry(@NotNull PsiFile psiFile, @NotNull String localesRootPath);
  /**
   * Returns a list of dependencies which, if changed,
   * signal changing I18n dictionary.
   */
  public List<?> getDictionaryDependencies(@NotNull Module module) {
    // By default any PSI change anywhere invalidates the cached dictionary; subclasses can return
    // narrower dependencies.
    return Collections.singletonList(PsiModificationTracker.MODIFICATION_COUNT);
  }

  public abstract boolean isTranslationElement(@NotNull PsiElement element);

  public abstract @Nullable String getTranslation(@Nullable PsiElement element);

  public abstract @Nullable String getKeyText(@Nullable PsiElement element);

  public abstract @Nullable PsiElement getKeyElement(@Nullable PsiElement element);

  public abstract @Nullable String getFullKey(@Nullable PsiElement element);

  public abstract boolean canBeTranslationReferenceTarget(@NotNull PsiElement element);

  @NotNull
  public RubyI18nSafeDeleteSupport createSafeDeleteSupport() {
    return RubyI18nSafeDeleteSupport.NULL_SUPPORT;
  }

  @NotNull
  public FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element) {
    return new RubyI18nFindUsagesHandler(element);
  }

  @NotNull
  public static I18nProvider forElement(@NotNull PsiElement element) {
    // A null lookup is replaced by `NULL_PROVIDER`, so callers never need a null check.
    I18nProvider i18nProvider = EXTENSION.forLanguage(element.getLanguage());
    if (i18nProvider == null) return NULL_PROVIDER;

    return i18nProvider;
  }

  public static @NotNull Collection<LocaleEntry> getAllLocaleEntries(@NotNull Module module) {
    return getDictionary(module).getAllLocaleEntries();
  }

  public static @NotNull List<LocaleEntry> getAllLocaleFiles(@NotNull List<? extends VirtualFile> localeRoots, @NotNull Module module) {
    // With no roots there is nothing to scan, so the project file index is skipped.
    if (localeRoots.isEmpty()) return Collections.emptyList();

    final ArrayList<LocaleEntry> localeFiles = new ArrayList<>();
    final PsiManager psiManager = PsiManager.getInstance(module.getProject());

    for (VirtualFile localeRoot : localeRoots) {
      // Only files the project index treats as content are visited, and the callback always
      // returns true so iteration covers the whole tree.
      ProjectRootManager.getInstance(module.getProject()).getFileIndex().iterateContentUnderDirectory(localeRoot, fileOrDir -> {
        if (!fileOrDir.isDirectory()) {
          PsiFile psiFile = psiManager.findFile(fileOrDir);
          if (psiFile == null) return true;
          // The provider comes from each file's own language, so one locale folder can hold files
          // of several languages. Files whose provider returns null add nothing, because
          // `addIfNotNull` drops them.
          I18nProvider i18nProvider = forElement(psiFile);
          LocaleEntry localeEntry = i18nProvider.createLocaleEntry(psiFile, localeRoot.getPath());
          ContainerUtil.addIfNotNull(localeFiles, localeEntry);
        }

        return true;
      });
    }

    return localeFiles;
  }

  public static boolean isLocaleFile(@NotNull final PsiFile file) {
    // The cached answer depends only on folder layout, so it is recomputed after VFS structure
    // changes (create, delete, move, rename) but not after edits to file content.
    return CachedValuesManager.getCachedValue(file, () -> new CachedValueProvider.Result<>(isLocaleFileImpl(file), VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS));
  }

  public static @NotNull List<VirtualFile> getLocalesRoot(@Nullable Module module) {
    // A disposed module must not be queried for settings or roots, so it is treated the same as
    // having no module.
    if (module == null || module.isDisposed()) {
      return Collections.emptyList();
    }

    List<VirtualFile> result = new ArrayList<>();
    // The list is copied because detected paths are appended to it below and then saved back to
    // the settings.
    List<String> i18nFolders = new ArrayList<>(RubyModuleSettings.getInstance(module).getI18nFolders());
    // Detection runs only while the settings list is empty. If nothing is found, an empty list is
    // saved, so the next call detects again.
    if (i18nFolders.isEmpty()) {
      final RailsApp app = RailsApp.fromModule(module);


      if (app != null) {
        VirtualFile configRoot = app.getConfigRoot();
        if (configRoot != null) {
          // For a Rails app only `config/locales` under the app's config root is considered.
          VirtualFile rubyLocalesRoot = configRoot.findChild(LOCALES);

          if (rubyLocalesRoot != null) {
            result.add(rubyLocalesRoot);
            i18nFolders.add(rubyLocalesRoot.getPath());
          }
        }
      }
      else {
        // Without Rails, each content root contributes both an `i18n` and a `locales` child if
        // present. A root that has both yields two entries, in that order.
        final VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
        for (VirtualFile contentRoot : contentRoots) {
          final VirtualFile i18n = contentRoot.findChild(I18N);
          if (i18n != null) {
            result.add(i18n);
            i18nFolders.add(i18n.getPath());
          }

          final VirtualFile localesRoot = contentRoot.findChild(LOCALES);
          if (localesRoot != null) {
            result.add(localesRoot);
            i18nFolders.add(localesRoot.getPath());
          }
        }
      }

      // remember the detected folders in the module settings
      RubyModuleSettings.getInstance(module).setI18nFolders(i18nFolders);
    }
    else {
      // Configured paths are absolute strings; tests resolve them in the temporary in-memory file
      // system, and paths that no longer exist are silently skipped.
      NewVirtualFileSystem fileSystem;
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        fileSystem = TempFileSystem.getInstance();
      }
      else {
        fileSystem = LocalFileSystem.getInstance();
      }
      for (String i18nPath : i18nFolders) {
        final VirtualFile i18nRoot = fileSystem.findFileByPath(i18nPath);
        if (i18nRoot != null) {
          result.add(i18nRoot);
        }
      }
    }
    return result;
  }

  public static @NotNull I18nDictionary createDictionary(@NotNull final Module module) {
    final List<VirtualFile> localesRoots = getLocalesRoot(module);
    final Collection<LocaleEntry> entries = getAllLocaleFiles(localesRoots, module);
    // Set-backed multimaps keep each value once per key even if several entries or keys repeat it.
    final MultiMap<String, LocaleEntry> localeToEntryMap = MultiMap.createSet();
    final MultiMap<String, LocaleEntry> keyToEntryMap = MultiMap.createSet();
    final MultiMap<String, String> keyToLocaleMap = MultiMap.createSet();

    for (LocaleEntry localeEntry : entries) {
      final String locale = localeEntry.getLocale();
      // An entry without a locale is left out of all three maps but still appears in
      // `getAllLocaleEntries`, which returns the full `entries` collection.
      if (locale == null) continue;

      localeToEntryMap.putValue(locale, localeEntry);

      // Example: an entry for `en` with keys `a.b` and `a.c` maps `a.b` and `a.c` to that entry in
      // `keyToEntryMap`, and each to `{en}` in `keyToLocaleMap`.
      localeEntry.getAllKeys()
                 .forEach(key -> {
         keyToEntryMap.putValue(key, localeEntry);
         keyToLocaleMap.putValue(key, locale);
      });
    }

    return new I18nDictionary() {
      @NotNull
      @Override
      public Collection<String> getAllLocales() {
        // Only locales of entries that had a non-null locale appear here.
        return localeToEntryMap.keySet();
      }

      @NotNull
      @Override
      public Collection<String> getAllKeys() {
        return keyToLocaleMap.keySet();
      }

      @NotNull
      @Override
      public Collection<LocaleEntry> getAllLocaleEntries() {
        return entries;
      }

      @Override
      @NotNull
      public Collection<String> getLocalesByKey(@Nullable String key) {
        // An unknown key gives an empty collection from the MultiMap rather than null.
        return keyToLocaleMap.get(key);
      }

      @NotNull
      @Override
      public Collection<LocaleEntry> getLocaleEntriesByKey(@Nullable String key) {
        final Collection<LocaleEntry> localeEntries = keyToEntryMap.get(key);

        return localeEntries;
      }

      @NotNull
      @Override
      public Collection<LocaleEntry> getLocaleEntriesByKeyPrefix(@Nullable String keyPrefix) {
        if (keyPrefix == null) {
          return Collections.emptySet();
        }

        // A linear scan over every key. The match is plain `startsWith`, so prefix `a.b` matches
        // both `a.b.c` and `a.bc`. Collecting into a set reports an entry once even when several
        // of its keys match.
        final Set<LocaleEntry> localeEntries = getAllKeys().stream()
                                                           .filter(key -> key.startsWith(keyPrefix))
                                                           .flatMap(key -> keyToEntryMap.get(key).stream())
                                                           .collect(Collectors.toSet());
        return localeEntries;
      }

      @NotNull
      @Override
      public Collection<LocaleEntry> getLocaleEntriesByLocale(@Nullable String locale) {
        return localeToEntryMap.get(locale);
      }
    };
  }

  public static boolean isI18nSupportEnabled(@Nullable Module module) {
    // This calls `getLocalesRoot`, so it can trigger folder detection and write the detected
    // folders to the module settings.
    return module != null && !getLocalesRoot(module).isEmpty();
  }

  public static I18nDictionary getDictionary(@NotNull Module module) {
    // The value is stored on the module; `I18nCachedDictionaryProvider` supplies it whenever the
    // cache has no current value.
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, new I18nCachedDictionaryProvider(module));
  }

  private static boolean isLocaleFileImpl(@NotNull final PsiFile file) {
    final VirtualFile vFile = file.getVirtualFile();

    // Files with no virtual file, such as in-memory PSI, cannot lie under a locale folder.
    if (vFile == null) {
      return false;
    }

    // A file outside every module gets a null module, hence no roots and a false result.
    final List<VirtualFile> localeRoots = getLocalesRoot(ModuleUtilCore.findModuleForPsiElement(file));

    for (VirtualFile root : localeRoots) {
      // Non-strict check: a file that is itself a root also counts.
      if (VfsUtilCore.isAncestor(root, vFile, false)) {
        return true;
      }
    }

    return false;
  }
}
