/*
 * Locale entry for a Ruby locale file that forwards each operation to an I18nRubyAdapter built
 * over the same file.
 */
package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.usageView.UsageInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

public class RubyLocaleEntry extends LocaleEntry{
  private final I18nRubyAdapter myI18nRubyAdapter;

  public RubyLocaleEntry(RFile psiFile, String localesRootPath) {
    super(psiFile, localesRootPath);

    this.myI18nRubyAdapter = new I18nRubyAdapter(psiFile);
  }

  @Override
  @NotNull
  public PsiFile getPsiFile() {
    return myI18nRubyAdapter.getPsiFile();
  }

  @Override
  public String getLocale() {
    return myI18nRubyAdapter.getLocale();
  }

  @Override
  public List<String> getAllKeys() {
    // The empty path starts at the locale pair, so every leaf key is listed relative to the
    // locale.
    return myI18nRubyAdapter.getAllKeys("");
  }

  @Override
  public PsiElement getRecord(String key) {
    return myI18nRubyAdapter.getRecord(key);
  }

  @Override
  public UsageInfo createUsageInfo(PsiElement value) {
    // The range 0 to the key's text length is relative to the pair, so it covers the key when the
    // pair begins with it; value must be an RAssoc, such as those getRecord returns.
    return new UsageInfo(value, 0, ((RAssoc)value).getKey().getTextLength(), false);
  }

  @Override
  public void createI18nRecord(String keyPath, String keyValue) {
    myI18nRubyAdapter.createI18nRecord(keyPath, keyValue);
  }

  @Override
  public String toString() {
    return "RUBY locale entry: " + getRelativeFilePath();
  }

}
