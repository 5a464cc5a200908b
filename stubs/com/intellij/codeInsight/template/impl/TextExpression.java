// Stand-in for the host platform's com.intellij.codeInsight.template.impl.TextExpression.
package com.intellij.codeInsight.template.impl;

public class TextExpression {
}
