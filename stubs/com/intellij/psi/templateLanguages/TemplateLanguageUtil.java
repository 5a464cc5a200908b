// Stand-in for the host platform's com.intellij.psi.templateLanguages.TemplateLanguageUtil.
package com.intellij.psi.templateLanguages;

public class TemplateLanguageUtil {
}
