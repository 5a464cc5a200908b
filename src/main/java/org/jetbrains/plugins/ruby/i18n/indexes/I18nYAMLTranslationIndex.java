/*
 * Indexes every translation of a YAML file under its dotted path. The indexer calls
 * collectTranslations, which walks each document's top mapping recursively and builds the path as
 * it descends; the same method also feeds I18nTranslationKeysIndex. YAML_INPUT_FILTER, which all
 * three i18n indexes use, limits input to files of the YAML file type.
 */
package org.jetbrains.plugins.ruby.i18n.indexes;

import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLFileType;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLValue;

/**
 * Maps the full dotted path of each translation in a YAML locale file, locale first ("en.foo.bar"),
 * to its text. Only keys with a scalar value are translations; mappings are descended into.
 */
public final class I18nYAMLTranslationIndex extends FileBasedIndexExtension<String, String> {
  public static final ID<String, String> KEY = ID.create("ruby.i18n.yaml.translations");

  /**
   * Admits only files of the YML file type, so non-YAML files never reach the indexers.
   */
  static final FileBasedIndex.InputFilter YAML_INPUT_FILTER = new DefaultFileTypeSpecificInputFilter(YAMLFileType.YML);

  @NotNull
  @Override
  public ID<String, String> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public DataIndexer<String, String, FileContent> getIndexer() {
    return inputData -> {
      final PsiFile file = inputData.getPsiFile();
      return file instanceof YAMLFile ? collectTranslations((YAMLFile)file) : Collections.emptyMap();
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    // Both keys and values are stored as strings through the same descriptor.
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<String> getValueExternalizer() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return YAML_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  /**
   * The translations of all documents of the file, in the order written; a path written twice
   * keeps its first text.
   */
  @NotNull
  static Map<String, String> collectTranslations(@NotNull YAMLFile file) {
    final Map<String, String> result = new LinkedHashMap<>();
    for (YAMLDocument document : file.getDocuments()) {
      final YAMLValue topLevelValue = document.getTopLevelValue();
      if (topLevelValue instanceof YAMLMapping) {
        // Top-level keys start with an empty prefix, so en becomes the first path segment.
        collectTranslations((YAMLMapping)topLevelValue, "", result);
      }
    }
    return result;
  }

  private static void collectTranslations(@NotNull YAMLMapping mapping, @NotNull String prefix, @NotNull Map<String, String> result) {
    for (YAMLKeyValue keyValue : mapping.getKeyValues()) {
      final String key = keyValue.getKeyText();
      // A key with no text skips its whole subtree, not only itself.
      if (key == null || key.isEmpty()) continue;
      // Trace for en: {foo: {bar: Bar}}: the paths are en, then en.foo, then en.foo.bar, where the
      // scalar Bar is stored.
      final String path = prefix.isEmpty() ? key : prefix + "." + key;
      final YAMLValue value = keyValue.getValue();
      // Values that are neither mappings nor scalars, such as sequences, are left out.
      if (value instanceof YAMLMapping) {
        collectTranslations((YAMLMapping)value, path, result);
      }
      else if (value instanceof YAMLScalar) {
        // putIfAbsent keeps the first text when two documents or duplicate keys give the same
        // path.
        result.putIfAbsent(path, ((YAMLScalar)value).getTextValue());
      }
    }
  }
}
