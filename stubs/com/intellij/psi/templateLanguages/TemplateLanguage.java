// Stand-in for the host platform's com.intellij.psi.templateLanguages.TemplateLanguage.
package com.intellij.psi.templateLanguages;

/** Marks a language whose files hold text of another (data) language. */
public interface TemplateLanguage {
}
