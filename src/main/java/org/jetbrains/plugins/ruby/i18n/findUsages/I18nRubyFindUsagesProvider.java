/*
 * Describes Ruby translation entries for the find-usages UI. Every method checks the element with
 * the Ruby adapter and casts accepted elements to RAssoc, describing them by their full key. Other
 * elements get an empty string from getType and getDescriptiveName. getFullDescription is static
 * so that the element description provider can reuse it.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.locales.I18nRubyAdapter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

public class I18nRubyFindUsagesProvider  implements FindUsagesProvider {

  public boolean canFindUsagesFor(@NotNull PsiElement psiElement) {
    return I18nRubyAdapter.isTranslationElement(psiElement);
  }

  public String getHelpId(@NotNull PsiElement psiElement) {
    // The same fixed help id is returned for every element.
    return "reference.dialogs.findUsages.other";
  }

  @NotNull
  public String getType(@NotNull final PsiElement element) {
    return I18nRubyAdapter.isTranslationElement(element)
           ? RBundle.message("rails.i18n.property.key") : "";
  }

  @NotNull
  public String getDescriptiveName(@NotNull final PsiElement element) {
    // The full key is wrapped in single quotes, so a key k becomes 'k'.
    return I18nRubyAdapter.isTranslationElement(element)
           ? "'" + I18nRubyAdapter.getFullKey((RAssoc)element) + "'" : "";
  }

  @NotNull
  public String getNodeText(@NotNull PsiElement element, boolean useFullName) {
    return getFullDescription(element);
  }

  @NotNull
  public static String getFullDescription(final PsiElement element) {
    if (I18nRubyAdapter.isTranslationElement(element)) {
      return RBundle.message("rails.i18n.property.key") + " '" +
             I18nRubyAdapter.getFullKey(((RAssoc)element)) + "'";
    }
    // For non-translation elements the fallback is the node's element type name, followed by the
    // quoted name when the element is a PsiNamedElement.
    return element.getNode().getElementType().toString()
               +
               (element instanceof PsiNamedElement ?
               " '" + ((PsiNamedElement)element).getName() + "'" : "");
  }
}
