/*
 * Connects i18n translation keys to the platform's find-usages flow. Both methods pick the
 * provider for the element and accept only elements that provider treats as translation elements.
 * Handler creation is delegated to that same provider, so canFindUsages is expected to be called
 * first.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;

public class I18nFindUsagesFactory extends FindUsagesHandlerFactory {

  @Override
  public FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, boolean forHighlightUsages) {
    final I18nProvider provider = I18nProvider.forElement(element);
    if (provider.isTranslationElement(element)) {
      return provider.createFindUsagesHandler(element);
    }
    // Reaching this line means canFindUsages would have returned false, and the mismatch is
    // reported as an exception instead of a null handler.
    throw new IllegalArgumentException("Cannot create find usages handler for: " + element);
  }

  @Override
  public boolean canFindUsages(@NotNull PsiElement element) {
    final I18nProvider provider = I18nProvider.forElement(element);
    return provider.isTranslationElement(element);
  }
}
