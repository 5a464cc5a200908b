// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateContextType.
package com.intellij.codeInsight.template;

public class TemplateContextType {
}
