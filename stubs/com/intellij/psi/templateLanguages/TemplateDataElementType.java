// Stand-in for the host platform's com.intellij.psi.templateLanguages.TemplateDataElementType.
package com.intellij.psi.templateLanguages;

public class TemplateDataElementType {
}
