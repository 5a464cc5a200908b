// Stand-in for the host platform's com.intellij.psi.templateLanguages.TemplateLanguageUtil.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;

/** Helpers for template files. */
public final class TemplateLanguageUtil {
  private TemplateLanguageUtil() {
  }

  /** The template language's root of a template file, or null for other files. */
  public static PsiFile getTemplateFile(PsiFile file) {
    FileViewProvider provider = file.getViewProvider();
    if (provider instanceof TemplateLanguageFileViewProvider) return provider.getPsi(provider.getBaseLanguage());
    return null;
  }
}
