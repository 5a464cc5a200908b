// Stand-in for the host platform's com.intellij.psi.templateLanguages.SimpleTemplateLanguageFormattingModelBuilder.
package com.intellij.psi.templateLanguages;

public class SimpleTemplateLanguageFormattingModelBuilder {
}
