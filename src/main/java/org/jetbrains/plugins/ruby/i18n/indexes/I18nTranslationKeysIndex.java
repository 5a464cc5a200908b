/*
 * Stores, for each YAML file, the list of its translation keys with the locale segment removed.
 * The indexer reuses I18nYAMLTranslationIndex.collectTranslations for the dotted paths and keeps
 * the part after the first dot. The key descriptor, value externalizer and input filter are shared
 * with the other i18n indexes.
 */
package org.jetbrains.plugins.ruby.i18n.indexes;

import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.KeyDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLFile;

/**
 * One entry per YAML locale file: the keys of its translations without the leading locale, so
 * "en: {foo: {bar: Bar}}" gives ["foo.bar"].
 */
public final class I18nTranslationKeysIndex extends FileBasedIndexExtension<Integer, List<String>> {
  public static final ID<Integer, List<String>> KEY = ID.create("ruby.i18n.translation.keys");

  /**
   * Every file stores its list under this one key, so a lookup returns one list per file.
   */
  private static final Integer FILE_ENTRY = 0;

  @NotNull
  @Override
  public ID<Integer, List<String>> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public DataIndexer<Integer, List<String>, FileContent> getIndexer() {
    return inputData -> {
      final PsiFile file = inputData.getPsiFile();
      if (!(file instanceof YAMLFile)) return Collections.emptyMap();
      final List<String> keys = new ArrayList<>();
      for (String path : I18nYAMLTranslationIndex.collectTranslations((YAMLFile)file).keySet()) {
        final int dot = path.indexOf('.');
        // A scalar right under the locale is no translation key.
        if (dot > 0 && dot < path.length() - 1) {
          keys.add(path.substring(dot + 1));
        }
      }
      return Collections.singletonMap(FILE_ENTRY, keys);
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<Integer> getKeyDescriptor() {
    return I18nYAMLPossibleLocaleIndex.INTEGER_DESCRIPTOR;
  }

  @NotNull
  @Override
  public DataExternalizer<List<String>> getValueExternalizer() {
    return I18nYAMLPossibleLocaleIndex.STRING_LIST_EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // Raising the version makes the platform rebuild this index, which is needed whenever the
    // stored keys change form.
    return 1;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return I18nYAMLTranslationIndex.YAML_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }
}
