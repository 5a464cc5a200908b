// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.quickfix.EmptyExpression.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.codeInsight.template.Expression;

/** A variable value that starts empty. */
public class EmptyExpression extends Expression {
  @Override
  public String calculateText() {
    return "";
  }
}
