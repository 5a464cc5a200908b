/*
 * Resolve result for a translation reference that carries, next to the resolved record element,
 * the locale entry the record was found in, so callers can tell which locale each target belongs
 * to.
 */
package org.jetbrains.plugins.ruby.i18n.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;

public class I18nResolveResult extends PsiElementResolveResult {
  private final LocaleEntry myLocaleEntry;

  public I18nResolveResult(@NotNull PsiElement element, LocaleEntry localeEntry) {
    super(element);
    myLocaleEntry = localeEntry;
  }

  public LocaleEntry getLocaleEntry() {
    return myLocaleEntry;
  }
}
