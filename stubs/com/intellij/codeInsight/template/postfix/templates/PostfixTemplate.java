// Stand-in for the host platform's com.intellij.codeInsight.template.postfix.templates.PostfixTemplate.
package com.intellij.codeInsight.template.postfix.templates;

public class PostfixTemplate {
}
