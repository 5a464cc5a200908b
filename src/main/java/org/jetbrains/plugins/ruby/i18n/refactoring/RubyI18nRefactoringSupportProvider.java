/*
 * Offers Safe Delete only for elements that the I18nProvider chosen for that element reports as
 * translation elements.
 */
package org.jetbrains.plugins.ruby.i18n.refactoring;

import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;

public final class RubyI18nRefactoringSupportProvider extends RefactoringSupportProvider {
  @Override
  public boolean isSafeDeleteAvailable(@NotNull PsiElement element) {
    return I18nProvider.forElement(element).isTranslationElement(element);
  }
}
