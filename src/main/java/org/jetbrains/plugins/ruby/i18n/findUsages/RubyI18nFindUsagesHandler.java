/*
 * Finds usages of a translation key and adds the matching entries in every locale to the normal
 * reference results. The constructor resolves the element's full key once. processElementUsages
 * first runs the standard search, then looks that key up in each locale entry of the element's
 * module and reports every record it finds as a usage.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;

public final class RubyI18nFindUsagesHandler extends FindUsagesHandler {

  private final String myKey;
  public RubyI18nFindUsagesHandler(@NotNull final PsiElement element) {
    super(element);
    final I18nProvider provider = I18nProvider.forElement(element);
    myKey = provider.getFullKey(element);
  }

  @Override
  public boolean processElementUsages(@NotNull PsiElement element, @NotNull final Processor<UsageInfo> processor,
                                      @NotNull FindUsagesOptions options) {
    // If the base search was stopped by the processor, the locale scan is skipped and false is
    // passed on.
    if (!super.processElementUsages(element, processor, options)) return false;

    // Module lookup and record access read PSI, so they run inside a read action whose boolean
    // becomes the result.
    return ReadAction.compute(() -> {
      final Module module = ModuleUtilCore.findModuleForPsiElement(element);
      for (LocaleEntry localeEntry : I18nProvider.getAllLocaleEntries(module)) {
        final PsiElement record = localeEntry.getRecord(myKey);
        // Records are reported through their navigation element. The element the search started
        // from is skipped so that it is not listed as its own usage.
        final PsiElement navigationElement = record == null ? null : record.getNavigationElement();
        if (navigationElement != null &&
            navigationElement != getPsiElement() &&
            !processor.process(localeEntry.createUsageInfo(navigationElement))) {
          // A false from the processor means the consumer wants no more results, so the remaining
          // locales are not visited.
          return false;
        }
      }
      return true;
    });
  }
}
