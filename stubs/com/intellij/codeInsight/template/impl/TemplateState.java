// Stand-in for the host platform's com.intellij.codeInsight.template.impl.TemplateState.
package com.intellij.codeInsight.template.impl;

public class TemplateState {
}
