/*
 * Describes YAML translation entries for the find-usages UI using the YAML adapter. A translation
 * element gets the shared property-key type label, and its i18n key path serves as both the
 * descriptive name and the node text. All other elements get empty strings. The static
 * getFullDescription is also called by the element description provider for long names.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.locales.I18nYAMLAdapter;

public class I18nYAMLFindUsagesProvider implements FindUsagesProvider {

  public boolean canFindUsagesFor(@NotNull PsiElement psiElement) {
    return I18nYAMLAdapter.isTranslationElement(psiElement);
  }

  public String getHelpId(@NotNull PsiElement psiElement) {
    return "reference.dialogs.findUsages.other";
  }

  @NotNull
  public String getType(@NotNull final PsiElement element) {
    if (I18nYAMLAdapter.isTranslationElement(element)) {
      return RBundle.message("rails.i18n.property.key");
    }
    return "";
  }

  @NotNull
  public String getDescriptiveName(@NotNull PsiElement element) {
    return getFullDescription(element);
  }

  @NotNull
  public String getNodeText(@NotNull PsiElement element, boolean useFullName) {
    return getFullDescription(element);
  }

  @NotNull
  public static String getFullDescription(@NotNull final PsiElement element) {
    if (I18nYAMLAdapter.isTranslationElement(element)) {
      // Unlike the Ruby provider, this description is the bare key path, with no type prefix and
      // no quotes.
      return I18nYAMLAdapter.getI18nKeyPath(element);
    }
    return "";
  }
}
