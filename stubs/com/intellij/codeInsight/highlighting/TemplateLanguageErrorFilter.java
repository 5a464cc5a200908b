// Stand-in for the host platform's com.intellij.codeInsight.highlighting.TemplateLanguageErrorFilter.
package com.intellij.codeInsight.highlighting;

public class TemplateLanguageErrorFilter {
}
