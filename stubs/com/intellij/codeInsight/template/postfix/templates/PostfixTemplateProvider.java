// Stand-in for the host platform's com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider.
package com.intellij.codeInsight.template.postfix.templates;

public interface PostfixTemplateProvider {
}
