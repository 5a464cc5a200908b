// Stand-in for the host platform's com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;

/** The view provider of a template file: the template language and the data language. */
public interface TemplateLanguageFileViewProvider {
  /**
   * Unlike the platform's interface, this one does not extend FileViewProvider.
   */
  Language getTemplateDataLanguage();
}
