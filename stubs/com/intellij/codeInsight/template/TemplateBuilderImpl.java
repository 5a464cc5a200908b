// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateBuilderImpl.
package com.intellij.codeInsight.template;

public class TemplateBuilderImpl {
}
