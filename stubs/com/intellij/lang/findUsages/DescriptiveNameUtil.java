// Stand-in for the host platform's com.intellij.lang.findUsages.DescriptiveNameUtil.
package com.intellij.lang.findUsages;

import com.intellij.lang.LanguageExtension;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

/** The name under which an element is shown: what its language's find usages provider says. */
public final class DescriptiveNameUtil {
  private static final LanguageExtension<FindUsagesProvider> PROVIDERS = new LanguageExtension<>("com.intellij.lang.findUsagesProvider");

  private DescriptiveNameUtil() {
  }

  public static String getDescriptiveName(PsiElement element) {
    if (element instanceof PsiFile file) return file.getName();
    FindUsagesProvider provider = PROVIDERS.forLanguage(element.getLanguage());
    if (provider != null) return provider.getDescriptiveName(element);
    return element instanceof PsiNamedElement named ? named.getName() : element.getText();
  }
}
