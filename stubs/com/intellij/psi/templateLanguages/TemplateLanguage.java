// Stand-in for the host platform's com.intellij.psi.templateLanguages.TemplateLanguage.
package com.intellij.psi.templateLanguages;

public interface TemplateLanguage {
}
