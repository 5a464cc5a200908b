// Stand-in for the host platform's com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelectorBase.
package com.intellij.codeInsight.template.postfix.templates;

public class PostfixTemplateExpressionSelectorBase {
}
