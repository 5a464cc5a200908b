// Stand-in for the host platform's com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector.
package com.intellij.codeInsight.template.postfix.templates;

public class PostfixTemplateExpressionSelector {
}
