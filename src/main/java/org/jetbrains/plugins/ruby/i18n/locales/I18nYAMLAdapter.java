/*
 * Reads and edits translations in a YAML locale file, addressing them by dotted key paths with the
 * file's locale prepended, so "a.b" in an "en" file becomes "en.a.b". Lookups and key listings
 * query file-based indexes restricted to this one file, while record creation edits the YAML PSI.
 * The locale is fixed when the adapter is built, and every path-based method depends on it. Static
 * helpers classify elements, fetch their translation and strip the locale from their full path.
 */
package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.i18n.indexes.I18nTranslationKeysIndex;
import org.jetbrains.plugins.ruby.i18n.indexes.I18nYAMLPossibleLocaleIndex;
import org.jetbrains.plugins.ruby.i18n.indexes.I18nYAMLTranslationIndex;
import org.jetbrains.yaml.YAMLElementGenerator;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLValue;

public class I18nYAMLAdapter {
  @NotNull private final YAMLFile myYamlFile;

  @NotNull
  private final String myLocaleName;


  public I18nYAMLAdapter(@NotNull  YAMLFile yamlFile) {
    myYamlFile = yamlFile;
    // Computed once under a read action because calculateLocale queries an index; the value is
    // then kept for the adapter's lifetime.
    myLocaleName = ReadAction.compute(this::calculateLocale);
  }

  @NotNull public PsiFile getPsiFile() {
    return myYamlFile;
  }

  @NotNull
  public String getLocale() {
    return myLocaleName;
  }

  /** takes the locale from I18nYAMLPossibleLocaleIndex if it gives exactly one, otherwise the file name */
  @NotNull
  private String calculateLocale() {
    final VirtualFile file = myYamlFile.getVirtualFile();
    final Project project = myYamlFile.getProject();
    final Map<Integer, List<String>> locales = FileBasedIndex.getInstance().getFileData(I18nYAMLPossibleLocaleIndex.KEY, file, project);
    // The index data map is per file; only its first list is used, and a missing entry yields an
    // empty list.
    final List<String> localesFromThisFile = ContainerUtil.getFirstItem(locales.values(), Collections.emptyList());
    // For a file named fr.yml whose index entry lists both "fr" and "en", the ambiguity falls back
    // to "fr".
    return localesFromThisFile.size() == 1 ? localesFromThisFile.get(0) : file.getNameWithoutExtension();
  }

  /**
   * Returns a fake element for the key when the index holds a translation under the full path in
   * this file, with the last segment as its key text, for example "b" for "a.b".
   */
  @Nullable
  public PsiElement getRecord(@NotNull String keyPath) {
    final String[] fullRecordPath = getFullRecordPath(keyPath);
    final String thisLocalePath = String.join(".", fullRecordPath);
    final String keyText = ArrayUtil.getLastElement(fullRecordPath);
    final List<String> translations = FileBasedIndex.getInstance().getValues(I18nYAMLTranslationIndex.KEY, thisLocalePath,
                                                                             GlobalSearchScope.fileScope(myYamlFile));
    return translations.isEmpty() ? null : new YamlKeyFakePsiElement(myYamlFile, thisLocalePath, StringUtil.notNullize(keyText, keyPath));
  }


  /**
   * Returns the key list stored in the translation keys index for this file, or an empty list when
   * it has none.
   */
  @NotNull
  public List<String> getAllKeys() {
    List<String> result = ReadAction.compute((ThrowableComputable<List<String>, RuntimeException>)() -> {
      final VirtualFile file = myYamlFile.getVirtualFile();
      final Project project = myYamlFile.getProject();
      final Map<Integer, List<String>> locales = FileBasedIndex.getInstance().getFileData(I18nTranslationKeysIndex.KEY, file, project);
      return ContainerUtil.getFirstItem(locales.values(), Collections.emptyList());
    });
    return result;
  }

  @Nullable
  public YAMLKeyValue createI18nRecord(@NotNull String keyPath, @NotNull String text) {
    final String[] fullRecordPath = getFullRecordPath(keyPath);

    // Whitespace is collapsed and the text double-quoted, then parsed as a tiny YAML document to
    // obtain a value element.
    text = text.trim().replaceAll("\\s+", " ");
    final String wrappedText = StringUtil.wrapWithDoubleQuote(text);
    final YAMLKeyValue oldKey = YAMLUtil.getQualifiedKeyInFile(myYamlFile, fullRecordPath);
    final YAMLFile dummyYAmlFile = YAMLElementGenerator.getInstance(myYamlFile.getProject()).createDummyYamlWithText(wrappedText);
    final YAMLValue top_level_value = dummyYAmlFile.getDocuments().get(0).getTopLevelValue();
    // An existing key has its value replaced in place; otherwise, or when the quoted text parsed
    // to no value, YAMLUtil builds the record along the path.
    if (top_level_value != null && oldKey != null) {
      oldKey.setValue(top_level_value);
      return oldKey;
    }
    return YAMLUtil.createI18nRecord(myYamlFile, fullRecordPath, wrappedText);
  }

  /**
   * Fake key elements count as translations without further checks; real key-value pairs must be
   * valid, live in a locale file and have an indexed translation.
   */
  public static boolean isTranslationElement(@Nullable PsiElement element) {
    return ReadAction.compute(() -> {
      if (element instanceof YamlKeyFakePsiElement) {
        return true;
      }

      if (!(element instanceof YAMLKeyValue) || !element.isValid()) {
        return false;
      }

      return I18nProvider.isLocaleFile(element.getContainingFile()) && getTranslation(element) != null;
    });
  }

  @Contract("null -> null")
  @Nullable
  public static String getTranslation(@Nullable PsiElement element) {
    final String fullPath;
    final PsiFile file;
    if (element instanceof YAMLKeyValue) {
      final YAMLKeyValue yamlKeyValue = (YAMLKeyValue)element;
      fullPath = YAMLUtil.getConfigFullName(yamlKeyValue);
      file = yamlKeyValue.getContainingFile();
    } else if (element instanceof YamlKeyFakePsiElement) {
      final YamlKeyFakePsiElement fake = (YamlKeyFakePsiElement)element;
      fullPath = fake.getFullKeyPath();
      file = fake.getYamlFile();
    }
    else {
      return null;
    }

    // The index maps each full path to its values within the file; the first is returned, or null
    // if none.
    final List<String> translations = ReadAction.compute(() -> FileBasedIndex.getInstance()
      .getValues(I18nYAMLTranslationIndex.KEY, fullPath, GlobalSearchScope.fileScope(file)));
    return translations.isEmpty() ? null : translations.get(0);
  }

  /**
   * Gives the dotted path without its leading locale segment, so "en.a.b" becomes "a.b"; a path
   * with no dot, or an element of another type, yields "".
   */
  @NotNull
  public static String getI18nKeyPath(@NotNull PsiElement element) {
    final String fullPath;
    if (element instanceof YAMLKeyValue) {
      final YAMLKeyValue yamlKeyValue = (YAMLKeyValue)element;
       fullPath = YAMLUtil.getConfigFullName(yamlKeyValue);
     } else if (element instanceof YamlKeyFakePsiElement) {
      final YamlKeyFakePsiElement fake = (YamlKeyFakePsiElement)element;
      fullPath = fake.getFullKeyPath();
    }
    else {
      return "";
    }
    return StringUtil.notNullize(StringUtil.substringAfter(fullPath, "."));
  }

  @NotNull
  private String[] getFullRecordPath(@NotNull String keyStr) {
    // An empty key gives just the locale, so "" maps to ["en"] and "a.b" to ["en", "a", "b"].
    final String[] key = keyStr.length() == 0 ? ArrayUtilRt.EMPTY_STRING_ARRAY : keyStr.split("\\.");
    return ArrayUtil.prepend(myLocaleName, key);
  }

}
