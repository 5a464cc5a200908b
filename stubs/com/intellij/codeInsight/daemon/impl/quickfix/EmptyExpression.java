// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.quickfix.EmptyExpression.
package com.intellij.codeInsight.daemon.impl.quickfix;

public class EmptyExpression {
}
