/*
 * Records, per YAML file, the distinct top-level keys of all its documents in order of first
 * appearance, as candidate locale names. Documents whose top value is not a mapping add nothing,
 * and every file's list is stored under the single key 0. The integer key descriptor and
 * string-list externalizer defined here are also used by I18nTranslationKeysIndex.
 */
package org.jetbrains.plugins.ruby.i18n.indexes;

import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.IOUtil;
import com.intellij.util.io.KeyDescriptor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;

/**
 * One entry per YAML file: the top-level keys of its documents, the locales the file may hold
 * ("en:" in config/locales/en.yml).
 */
public final class I18nYAMLPossibleLocaleIndex extends FileBasedIndexExtension<Integer, List<String>> {
  public static final ID<Integer, List<String>> KEY = ID.create("ruby.i18n.yaml.possible.locales");

  /**
   * Fixed key for a file's one entry; for YAML files the indexer returns a map with just this key.
   */
  private static final Integer FILE_ENTRY = 0;

  static final KeyDescriptor<Integer> INTEGER_DESCRIPTOR = new KeyDescriptor<>() {
    @Override
    public void save(DataOutput out, Integer value) throws IOException {
      // Keys are written as four-byte ints, matching the read below.
      out.writeInt(value);
    }

    @Override
    public Integer read(DataInput in) throws IOException {
      return in.readInt();
    }
  };

  static final DataExternalizer<List<String>> STRING_LIST_EXTERNALIZER = new DataExternalizer<>() {
    @Override
    public void save(DataOutput out, List<String> value) throws IOException {
      // Delegates to IOUtil's string list helpers so that save and read stay symmetric.
      IOUtil.writeStringList(out, value);
    }

    @Override
    public List<String> read(DataInput in) throws IOException {
      return IOUtil.readStringList(in);
    }
  };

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
      // Files that don't parse as YAML yield no entry at all, rather than an empty list.
      if (!(file instanceof YAMLFile)) return Collections.emptyMap();
      final List<String> locales = new ArrayList<>();
      for (YAMLDocument document : ((YAMLFile)file).getDocuments()) {
        final YAMLValue topLevelValue = document.getTopLevelValue();
        // A document whose top value is a plain scalar or a sequence has no locale keys.
        if (!(topLevelValue instanceof YAMLMapping)) continue;
        for (YAMLKeyValue keyValue : ((YAMLMapping)topLevelValue).getKeyValues()) {
          final String key = keyValue.getKeyText();
          // Empty or null keys are dropped, and a key repeated across documents, as in two en:
          // documents, is listed once.
          if (key != null && !key.isEmpty() && !locales.contains(key)) {
            locales.add(key);
          }
        }
      }
      return Collections.singletonMap(FILE_ENTRY, locales);
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<Integer> getKeyDescriptor() {
    return INTEGER_DESCRIPTOR;
  }

  @NotNull
  @Override
  public DataExternalizer<List<String>> getValueExternalizer() {
    return STRING_LIST_EXTERNALIZER;
  }

  @Override
  public int getVersion() {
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
