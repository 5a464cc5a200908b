/*
 * Represents a YAML locale file as a locale entry. Every lookup and edit goes through one
 * I18nYAMLAdapter, which is built once from the same file in the constructor, so the adapter and
 * the superclass share that file. Only the usage range is computed here.
 */
package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.usageView.UsageInfo;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLFile;

public class YAMLLocaleEntry extends LocaleEntry {
  private final I18nYAMLAdapter myI18nYAMLAdapter;
  public YAMLLocaleEntry(YAMLFile file, String root) {
    super(file, root);
    myI18nYAMLAdapter = new I18nYAMLAdapter(file);
  }

  @NotNull
  @Override
  public PsiFile getPsiFile() {
    return myI18nYAMLAdapter.getPsiFile();
  }

  @Override
  public String getLocale() {
    return myI18nYAMLAdapter.getLocale();
  }

  @Override
  public List<String> getAllKeys() {
    return myI18nYAMLAdapter.getAllKeys();
  }

  @Override
  public PsiElement getRecord(String key) {
    return myI18nYAMLAdapter.getRecord(key);
  }

  @Override
  public UsageInfo createUsageInfo(PsiElement element) {
    // The usage range starts at offset 0 and spans the element's name, so a key named "title"
    // gives 0..5. The element must be a PsiNamedElement with a non-null name, or the cast or
    // requireNonNull throws.
    return new UsageInfo(element, 0, Objects.requireNonNull(((PsiNamedElement)element).getName()).length(), false);
  }

  @Override
  public void createI18nRecord(String key, String translation) {
    myI18nYAMLAdapter.createI18nRecord(key, translation);
  }

  @Override
  public String toString() {
    return "YAML locale entry: " + getRelativeFilePath();
  }

}
