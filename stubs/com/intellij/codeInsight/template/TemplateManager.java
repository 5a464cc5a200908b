// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateManager.
package com.intellij.codeInsight.template;

public class TemplateManager {
}
