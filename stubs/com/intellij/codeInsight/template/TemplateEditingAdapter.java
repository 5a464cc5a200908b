// Stand-in for the host platform's com.intellij.codeInsight.template.TemplateEditingAdapter.
package com.intellij.codeInsight.template;

public class TemplateEditingAdapter {
}
