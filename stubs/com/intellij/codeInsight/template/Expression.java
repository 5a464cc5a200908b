// Stand-in for the host platform's com.intellij.codeInsight.template.Expression.
package com.intellij.codeInsight.template;

public class Expression {
}
