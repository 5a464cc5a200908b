/*
 * Supplies the text that usage views show for i18n translation keys. YAML translation entries get
 * only a long name, while Ruby translation entries get a type label, a short name or a full key
 * description. Each branch checks the element with the YAML or Ruby adapter and then calls the
 * matching provider's static description helper.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageViewLongNameLocation;
import com.intellij.usageView.UsageViewShortNameLocation;
import com.intellij.usageView.UsageViewTypeLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.locales.I18nRubyAdapter;
import org.jetbrains.plugins.ruby.i18n.locales.I18nYAMLAdapter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

public class I18nElementDescriptionProvider implements ElementDescriptionProvider {

  public String getElementDescription(@NotNull PsiElement element, @Nullable ElementDescriptionLocation location) {
    // The YAML branch answers only the long-name location, so for any other location a YAML
    // element falls through to the Ruby check.
    if (location instanceof UsageViewLongNameLocation && I18nYAMLAdapter.isTranslationElement(element)) {
      return I18nYAMLFindUsagesProvider.getFullDescription(element);
    }
    if (I18nRubyAdapter.isTranslationElement(element)) {
      if (location instanceof UsageViewTypeLocation) return RBundle.message("rails.i18n.property.key");
      // The cast to RAssoc relies on the Ruby adapter having accepted the element as a translation
      // entry.
      if (location instanceof UsageViewShortNameLocation) return ((RAssoc)element).getKeyText();
      return I18nRubyFindUsagesProvider.getFullDescription(element);
    }
    // Returning null leaves elements of neither kind to other description providers.
    return null;
  }
}
