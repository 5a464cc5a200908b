// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateBuilderFactory.
package com.intellij.codeInsight.template;

public class TemplateBuilderFactory {
}
