/*
 * Base for one locale file under a locales root. It exposes the file's locale, keys and records
 * through abstract methods, and derives a readable name from the locale tag.
 */
package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.ObjectUtils;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public abstract class LocaleEntry {
  @NotNull
  private final String myRelativeFilePath;

  public LocaleEntry(PsiFile psiFile, String localesRootPath) {
    VirtualFile vFile = psiFile.getVirtualFile();
    final String path = vFile.getPath();
    // The root plus one separator character is cut off, so root "/app/config/locales" and file
    // "/app/config/locales/en.yml" give "en.yml"; the file must lie under that root.
    this.myRelativeFilePath = path.substring(localesRootPath.length() + 1);
  }

  @NotNull
  public String getPresentableName() {
    return getPresentableName(getLocale());
  }

  @NotNull
  public String getRelativeFilePath() {
    return myRelativeFilePath;
  }

  @NotNull
  public abstract PsiFile getPsiFile();

  public abstract String getLocale();

  public abstract List<String> getAllKeys();

  public abstract PsiElement getRecord(String key);

  public abstract UsageInfo createUsageInfo(PsiElement value);

  public abstract void createI18nRecord(String keyPath, String keyValue);

  /**
   * "fr" maps to its display name in the default locale, such as "French"; a tag with an empty
   * display name keeps the raw string, and null falls back to the bundle's default name.
   */
  @NotNull
  public static String getPresentableName(@Nullable String locale) {
    //noinspection DialogTitleCapitalization
    return Optional.ofNullable(locale)
      .map(Locale::forLanguageTag)
      .map(Locale::getDisplayName)
      .map(StringUtil::nullize)
      .orElse(ObjectUtils.coalesce(locale, RBundle.message("rails.i18n.presentable.name.default")));
  }

}
