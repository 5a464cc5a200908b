/*
 * Handles translations kept in YAML locale files. It creates a `YAMLLocaleEntry` for `YAMLFile`
 * inputs and delegates translation text, translation detection and full key paths to
 * `I18nYAMLAdapter`. Key elements are the elements themselves, and key text is a named element's
 * name. Dictionary dependencies follow the modification stamp of the translation keys index for
 * the module's project when the platform index is a `FileBasedIndexImpl`. It also supplies the
 * YAML safe-delete support.
 */
package org.jetbrains.plugins.ruby.i18n;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexImpl;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.indexes.I18nTranslationKeysIndex;
import org.jetbrains.plugins.ruby.i18n.locales.I18nYAMLAdapter;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.i18n.locales.YAMLLocaleEntry;
import org.jetbrains.plugins.ruby.i18n.locales.YamlKeyFakePsiElement;
import org.jetbrains.plugins.ruby.i18n.refactoring.safeDelete.RubyI18nSafeDeleteSupport;
import org.jetbrains.plugins.ruby.i18n.refactoring.safeDelete.YamlI18nSafeDeleteSupport;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class YamlI18nProvider extends I18nProvider {
  @Override
  @NotNull
  public LocaleEntry createLocaleEntry(@NotNull PsiFile psiFile, @NotNull String localesRootPath) {
    if (psiFile instanceof YAMLFile) {
      return new YAMLLocaleEntry(((YAMLFile)psiFile), localesRootPath);
    }
    // Non-YAML files are rejected; callers must pass a `YAMLFile`.
    throw new IllegalArgumentException();
  }

  @Override
  public List<?> getDictionaryDependencies(@NotNull Module module) {
    // `tryCast` gives null when the index instance is not a `FileBasedIndexImpl`, which leads to
    // the superclass dependencies instead.
    FileBasedIndexImpl fileBasedIndex = ObjectUtils.tryCast(FileBasedIndex.getInstance(), FileBasedIndexImpl.class);
    if (fileBasedIndex != null) {
      // track changes of the translation keys index for this project
      return Collections.singletonList((ModificationTracker)() -> fileBasedIndex.getIndexModificationStamp(I18nTranslationKeysIndex.KEY, module.getProject()));
    }
    return super.getDictionaryDependencies(module);
  }

  @Override
  public boolean isTranslationElement(@NotNull PsiElement element) {
    return I18nYAMLAdapter.isTranslationElement(element);
  }

  @Override
  @Nullable
  public String getTranslation(@Nullable PsiElement element) {
    return I18nYAMLAdapter.getTranslation(element);
  }

  @Override
  @Nullable
  public String getKeyText(@Nullable PsiElement element) {
    if (element instanceof PsiNamedElement) {
      // Key text is the element's name; an element without a name gives null.
      return ((PsiNamedElement)element).getName();
    }

    return null;
  }

  @Override
  @Nullable
  public PsiElement getKeyElement(@Nullable PsiElement element) {
    // A YAML key element stands for its own key, so it is returned as is.
    return element;
  }

  @Override
  @Nullable
  public String getFullKey(@Nullable PsiElement element) {
    return I18nYAMLAdapter.getI18nKeyPath(element);
  }

  @Override
  public boolean canBeTranslationReferenceTarget(@NotNull PsiElement element) {
    // Fake key elements are accepted as reference targets alongside real key-value pairs.
    return element instanceof YAMLKeyValue || element instanceof YamlKeyFakePsiElement;
  }

  @NotNull
  @Override
  public RubyI18nSafeDeleteSupport createSafeDeleteSupport() {
    // Returns one shared instance rather than a new object per call.
    return YamlI18nSafeDeleteSupport.INSTANCE;
  }
}
