// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateSubstitutor.
package com.intellij.codeInsight.template;

public interface TemplateSubstitutor {
}
