// Stand-in for the host platform's com.intellij.codeInsight.template.Template.
package com.intellij.codeInsight.template;

public class Template {
}
