// Stand-in for the host platform's com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider.
package com.intellij.psi.templateLanguages;

public interface TemplateLanguageFileViewProvider {
}
