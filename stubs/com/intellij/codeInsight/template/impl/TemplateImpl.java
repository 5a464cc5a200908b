// Stand-in for the host platform's com.intellij.codeInsight.template.impl.TemplateImpl.
package com.intellij.codeInsight.template.impl;

public class TemplateImpl {
}
