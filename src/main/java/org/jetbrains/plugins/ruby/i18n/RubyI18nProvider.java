/*
 * Handles translations kept in Ruby locale files, where each translation is an `RAssoc` hash pair.
 * It builds a `RubyLocaleEntry` only for `RFile` inputs and answers key and translation queries by
 * casting to `RAssoc`, returning null for any other element. It delegates recognition of
 * translation pairs and building of the full key path to `I18nRubyAdapter`.
 */
package org.jetbrains.plugins.ruby.i18n;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.locales.I18nRubyAdapter;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.i18n.locales.RubyLocaleEntry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

public class RubyI18nProvider extends I18nProvider {
  @Override
  @NotNull
  public LocaleEntry createLocaleEntry(@NotNull PsiFile psiFile, @NotNull String localesRootPath) {
    if (psiFile instanceof RFile) {
      return new RubyLocaleEntry((RFile)psiFile, localesRootPath);
    }
    // Callers must pass an `RFile`; any other file type throws.
    throw new IllegalArgumentException();
  }

  @Override
  public boolean isTranslationElement(@NotNull PsiElement element) {
    return element instanceof RAssoc && I18nRubyAdapter.isTranslationElement(element) ;
  }

  @Override
  @Nullable
  public String getTranslation(@Nullable PsiElement element) {
    if (!(element instanceof RAssoc)) return null;

    final RPsiElement value = ((RAssoc)element).getValue();
    // Expects every `RAssoc` reaching this point to carry a value.
    assert value != null;
    return RubyPsiUtil.getElementText(value);
  }

  @Override
  @Nullable
  public String getKeyText(@Nullable PsiElement element) {
    if (!(element instanceof RAssoc)) {
      return null;
    }
    return ((RAssoc)element).getKeyText();
  }

  @Override
  @Nullable
  public PsiElement getKeyElement(@Nullable PsiElement element) {
    // Unlike the other accessors, this returns non-`RAssoc` elements unchanged instead of null.
    return element instanceof RAssoc ? ((RAssoc)element).getKey() : element;
  }

  @Override
  @Nullable
  public String getFullKey(@Nullable PsiElement element) {
    if (!(element instanceof RAssoc)) {
      return null;
    }

    return I18nRubyAdapter.getFullKey(((RAssoc)element));
  }

  @Override
  public boolean canBeTranslationReferenceTarget(@NotNull PsiElement element) {
    // Every `RAssoc` is accepted as a target, without the translation check used by
    // `isTranslationElement`.
    return element instanceof RAssoc;
  }
}
