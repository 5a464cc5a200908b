// Stand-in for the host platform's com.intellij.codeInsight.template.impl.TemplateManagerImpl.
package com.intellij.codeInsight.template.impl;

public class TemplateManagerImpl {
}
