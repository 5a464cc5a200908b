// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateBuilder.
package com.intellij.codeInsight.template;

public class TemplateBuilder {
}
